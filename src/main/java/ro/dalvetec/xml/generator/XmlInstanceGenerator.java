package ro.dalvetec.xml.generator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;

import ro.dalvetec.exml.TranslatorFactory;
import ro.dalvetec.exml.Translator;
import ro.dalvetec.exml.editor.access.DocumentOpener;
import ro.dalvetec.exml.options.OptionsManager;
import ro.dalvetec.progress.ProgressEvent;
import ro.dalvetec.progress.ProgressMonitor;
import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.xml.ProxyNamespaceMapping;
import ro.dalvetec.xml.XmlUtil;
import ro.dalvetec.xml.encoding.EncodingDetector;
import ro.dalvetec.xml.generator.schema.InstanceGeneratorSchemaManager;

/**
 * Main class for XML Instance Generator. Coordinates the actual generation and
 * the external collaborators.
 */
public class XmlInstanceGenerator {

	private static Logger logger = Logger.getLogger(XmlInstanceGenerator.class.getName());
	/**
	 * Current translator.
	 */
	protected static final Translator messages = TranslatorFactory.getTranslator();

	private ProxyNamespaceMapping namespaceMapping = null;
	private String targetNamespace = null;
	private HashMap<String, XSObjectList> substitutionGroups = null;
	private GeneratorOptions options = null;
	private ProgressMonitor progressMonitor = null;
  private DocumentOpener editor = null;
	private OutputFileFactory outputFileFactory;
	
	/**
	 * Size limit for automatic opening.  
	 */
	private long openSizeLimit = 10 * 1000 * 1000;
	/**
	 * Size threshold for user confirmation during generation.
	 */
	private long confirmSizeThreshold = 20 * 1024 * 1024;
	/**
	 * True when the user has confirmed to continue past the size threshold.
	 */
	private boolean userConfirmedContinue = false;
	/**
	 * Bytes written for current file (reset per file).
	 */
	private long bytesWritten = 0;
	
	private int maxRecursionDepth = 6;
	
	/* Defines if the current code is inside a comment. Used for commented choice 
	 * and substitution groups members. Avoids nesting comments. */
	private boolean inComment = false;

	public static String lineSeparator = "\n";
	public static String indentString;

	private HashMap<String, Settings> settingsByKey = new HashMap<String, Settings>();

	/**
	 * Builds a qualified key for the namespace to element/type map.
	 */
	private String qualifiedKey(String namespace, String name) {
		// Example: namespace "urn:a" and name "item" give "{urn:a}item". A null namespace becomes
		// "{null}item" through string concatenation. The substitution group map is read with these
		// keys, so its keys must use the same format.
		return "{" + namespace + "}" + name;
	}

	public XmlInstanceGenerator(GeneratorOptions goptions, OutputFileFactory outputFileFactory, 
			DocumentOpener editor,
			ProgressMonitor pm) {
		super();
		this.editor = editor;
		this.outputFileFactory = outputFileFactory;
		progressMonitor = pm;
		
		options = goptions;
		initFormatting();
		registerSettings(options.getSettingsList());
	}

	
	/**
	 * This is the main method used to write a document against a XML Schema.
	 * 
	 * @param element The root element declaration.
	 * @param proxyNamespace The root element namespace
	 * @throws IOException 
	 */
	public void writeDocument(XSElementDeclaration element, String proxyNamespace, 
			Writer docWriter) throws IOException, GenerationException{
		// Generator state is reset before every document, so each instance starts fresh.
		ValueGenerator.initialize();

		substitutionGroups = options.getSchemaInfo().getSubstitutionGroups();
		namespaceMapping = options.getNamespaceMapping();
		targetNamespace = options.getTargetNamespace();
		InstanceGeneratorSchemaManager.getInstance().reset();
		
		String tns = element.getNamespace();
		//Add the XML declaration.
		// The files are always written as UTF-8 (generateFiles), so that is the encoding declared.
		String declaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + XmlInstanceGenerator.lineSeparator;
		
		if(tns == null || proxyNamespace.length() <= 0 
				|| proxyNamespace.indexOf(':') != -1 
				|| !XmlUtil.isValidXMLName(proxyNamespace)){
			String namespace = "";
		}

		// The root stack limit comes from the settings looked up for a null namespace and a null
		// name. These resolve through the "<NO_NAMESPACE>" and "<ANY>" keys.
		RecursionStack stack = new RecursionStack(getSettings(null, null).getRecurseLevel());
		
		docWriter.write(declaration);
		List<String> nsToIgnore = new ArrayList<String>();
		// Indent level 0 makes writeElementStart write the root start tag with all namespace and
		// schema-location declarations.
		writeElement(element, targetNamespace, nsToIgnore, stack, 0, true, false, docWriter, false);
	}

	/**
	 * Generates the instances and saves them in the specified directory. The number of
	 * instances to be generated should be specified in the options.
	 * 
	 * @throws GenerationException 
	 */
	public void generate() throws GenerationException {
		// Reset per-operation state
		userConfirmedContinue = false;

		int instances = options.getInstancesCount();
		String tns = options.getProxyNamespace();
		String prefix = options.getProxyPrefix().trim();

		File dir = options.getOutputDirectory();
		if (!dir.exists()) {
			dir.mkdirs();
		}

		XSElementDeclaration chosenRoot = options.getRootElement();
		// Without a root element nothing is generated. The problem is only logged, and the user
		// sees no message.
		if (chosenRoot == null) {
			logger.error("Tested element should be not null . Element Declaration");
			return;
		}

		File firstGeneratedFile = generateFiles(chosenRoot, tns, prefix, instances, dir);
    if(firstGeneratedFile != null){
      //generated successfully
      //  Extension open after finishing generation. Honor size limit to
      // avoid opening very large files.
      if (options.isOpenFirstInstance() && editor != null) {
        try {
          long len = firstGeneratedFile.length();
            if(logger.isDebugEnabled()){
              logger.debug("Try to open first instance having size " + len);
            }
          // openSizeLimit is 10,000,000 bytes as reported by File.length(). Larger files open only
          // when the user confirms.
          if (len <= openSizeLimit || options.confirmOpenLargeFile(firstGeneratedFile)) {
            editor.open(URLUtil.correct(firstGeneratedFile));
          } else {
            // Too large to auto-open and user declined -> skip opening
            return;
          }
        } 
        catch (IOException e) {
          options.showMessage("IO Exception : " + e.getMessage());
          return;
        }
      }
      else{
        options.showMessage(messages.getMessage("Operation_successful"));
      }
    }
  }
	
	/**
	 * Reports generation progress to the progress monitor or logs if none is attached.
	 * 
	 * @param currentName name of current output file
	 * @param currentIndex 1-based index of current item
	 * @param totalCount total items to generate
	 */
	private void reportProgress(String currentName, int currentIndex, int totalCount) {
		String message = "Generating " + currentIndex + " of " + totalCount + " : " + currentName;
		if (progressMonitor != null) {
			progressMonitor.setNote(message);
			// Only update the bar for multiple instances
			if (totalCount != 1) {
				progressMonitor.setProgress(new ProgressEvent(currentIndex));
			}
		} else if(logger.isDebugEnabled()){
			logger.debug(message);
		}
	}
	
	/**
	 * Called at the start of each element write, so a cancel request or the size question takes
	 * effect between elements rather than only between files.
	 */
	private void checkCancelled() throws GenerationException {
		if (progressMonitor != null && progressMonitor.isCanceled()) {
			throw new GenerationException(messages.getMessage("Operation_canceled_by_user"));
		}
		// Ask for confirmation if output grows past threshold (once)
		if (bytesWritten > confirmSizeThreshold && !userConfirmedContinue) {
			if (!options.confirmContinue(bytesWritten)) {
				throw new GenerationException(messages.getMessage("Operation_canceled_by_user"));
			}
			userConfirmedContinue = true;
		}
	}

	/**
	 * Generates  and writes to disk the XML instances against the specified schema.
	 * 
	 * @param chosenElement The top most element from which the generation should
	 * start.
	 * @param proxyNamespace The namespace for which a new proxy will be generated
	 * (this proxy will be used for generation on this namespace) 
	 * @param proxyPrefix The prefix of the generated namespace.
	 * @param instances The number of instances to be generated.
	 * @param outDir The output directory.
	 * 
	 * @throws GenerationException 
	 */
	private File generateFiles(XSElementDeclaration chosenElement, String proxyNamespace, 
			String proxyPrefix, int instances, File outDir) throws GenerationException {
	  //1. get the list of files to be generated
		File firstGenerated = null;
    List<File> outputFiles = outputFileFactory.createOutputFiles(proxyNamespace, proxyPrefix, outDir, instances);
    try{
      // A null file list means the user cancelled while files were being chosen. The finally block
      // below still marks the progress as finished.
      if (outputFiles == null) {
        //the user canceled the operation
        throw new GenerationException(messages.getMessage("Operation_canceled_by_user"));
      }
      for (int i = 0; i < outputFiles.size(); i++) {
        checkCancelled();
        File file = outputFiles.get(i);
        // Report progress before attempting write
        reportProgress(file.getName(), i + 1, outputFiles.size());
        try{
          if (!file.exists()) {
            file.createNewFile();
          }
          if (firstGenerated == null) {
            firstGenerated = file;
          }
          FileOutputStream xmlStream = new FileOutputStream(file);
          // Track bytes written by this generation via a custom Writer
          bytesWritten = 0;
          // Counts the chars that reach the stream writer rather than encoded bytes. The
          // BufferedWriter below passes its buffer down only when it fills or is closed, so the
          // count trails the real output by up to one buffer.
          OutputStreamWriter base = new OutputStreamWriter(xmlStream, "UTF8") {
            @Override
            public void write(char[] cbuf, int off, int len) throws IOException {
              super.write(cbuf, off, len);
              bytesWritten += len;
            }
          };
          BufferedWriter writer = new BufferedWriter(base);
          try {
            writeDocument(chosenElement, proxyNamespace, writer);
          } finally {
            // Closing here also closes the file stream before a failure path deletes the file. An
            // open file cannot be deleted on some platforms.
            writer.close();
          }
        }catch (GenerationException e){
          //clean the partial file
          deletePartialFile(file);
          throw e;
        }catch (IOException e){
          //clean the partial file
          deletePartialFile(file);
          throw new GenerationException("IO Error: " + e.getMessage() + "\nOn file: " + file);
        }
      }
      return firstGenerated;
    }finally{
      if (progressMonitor != null) {
        // Final progress event indicates completion state
        progressMonitor.setProgress(new ProgressEvent(instances == 1 ? 0 : instances));
        progressMonitor.finish();
      }
    }
  }
	
	/**
	 * Deletes the partial file.
	 * 
	 * @param f The file to delete.
	 */
  private void deletePartialFile(File f) {
    if(f != null && f.exists()){
      if(!f.delete()){
        logger.warn("Not able to clean the file " + f.getAbsolutePath() + " due to user interruption / IO error");
      }
    }
  }

  /**
   * From the given list of elements return only the non abstract
   * elements.
   * 
   * @param elements The given elements.
   * 
   * @return The non abstract elements.
   */
  private List<XSElementDeclaration> nonAbstractElements(XSObjectList elements) {
    // A null group yields null, which makes writeElement skip substitution handling. If every
    // member is abstract, the result is an empty list, not null.
    if (elements == null) {
      return null;
    }
    List<XSElementDeclaration> retNonAbstractElement = new ArrayList<XSElementDeclaration>();
    for (int i = 0; i < elements.getLength(); i++) {
      XSElementDeclaration elem = (XSElementDeclaration) elements.item(i);
      if (!elem.getAbstract()) {
        retNonAbstractElement.add(elem);
      }
    }
    return retNonAbstractElement;
  }
  
	/**
	 * Recursively writes the element and it's children.
	 * 
	 * @param element The element to be written.
	 * @param proxyNamespace The namespace used for the element.
	 * @param namespaceAttributesList A list which contains all the associated namespaces with attributes. 
	 * @param recurseStack Data structure held all the recursion elements (like a counter).
	 * @param indentLevel The current indent level (used for xml formatting).
	 * @param addToSubstitutionGroup If true and the current element has members in it's
	 * substitution group writes the members, else ignores them.
	 * @param docWriter The file writer used to save the generated XML.
	 * @param optional Whether the element is optional, in which case
	 * it is skipped when the recursion is too deep or endless.
	 * 
	 * @throws IOException 
	 * @throws GenerationException 
	 */
	private void writeElement(XSElementDeclaration element, String proxyNamespace, 
			List<String> namespaceAttributesList, RecursionStack recurseStack, 
			int indentLevel, boolean addToSubstitutionGroup, 
			boolean commentMode, Writer docWriter, 
			boolean optional) throws IOException, GenerationException {

		checkCancelled();
	  //check if current element recursion depth exceeds maximum
		recurseStack.push(element);
		try{
  		// Only optional occurrences are cut at the depth limit. A required element is still
  		// written, so the output keeps the content the schema requires.
  		if(optional && recurseStack.size() > maxRecursionDepth){
  			return;
  		}
  		//skip the elements which would recurse endlessly
  		if(optional && isRecursiveElement(element, recurseStack, true)){
  			return;
  		}
  		//get the correct settings for the element
  		String elemNS = element.getNamespace();
  		String elemName = element.getName();
  		if(logger.isDebugEnabled()){
  		  logger.debug("Recurse element "+elemName+" from "+elemNS);
  		}
  		
  		Settings settings = getSettings(elemNS, elemName);
  
  		//configure the recursion level number for the current element
  		recurseStack.setRecurseLevel(settings.getRecurseLevel());
  		
  		List<XSElementDeclaration> substitutions = null;
  		if (addToSubstitutionGroup) {
  			//get the substitution group
  			substitutions = nonAbstractElements(substitutionGroups.get(qualifiedKey(elemNS, elemName)));
  		}
  		if (substitutions != null) {
  			short choiceSubGrSettings = settings.getChoiceAndSubstitutionGroupOption();
  			boolean commentSubstitutionElements = settings
  					.isAdditionalCommentedChoiceOrSubstitutionGroup();
  			//one or more elements is part of substitution group
  			if (choiceSubGrSettings == 1) {
  				//create a list with all the elements in the substitution
  				//group and the head of the substitution group
  				List<XSElementDeclaration> substitutionElements = new ArrayList<XSElementDeclaration>();
  				//add all the substitution elements of the head
  				substitutionElements.addAll(substitutions);
  				//if the head is not abstract, add the declaration with the element
  				if (!element.getAbstract()) {
  					substitutionElements.add(element);
  				}
  				//pick one element from the substitution elements
  				int chosenIndex = RandomPicker.pick(0, substitutionElements.size() - 1, -1);
  				for (int i = 0; i < substitutionElements.size(); i++) {
  					XSElementDeclaration currentElement = substitutionElements.get(i);
  					//only the members, not the head, expand their own substitution groups
  					boolean isMember = currentElement != element;
  					if (i == chosenIndex) {
  						//use this element
  					  if(logger.isDebugEnabled()){
  					    logger.debug("Choosed subs " + i + " " + substitutionElements.get(i) + " not commented");
  					  }
  						writeElement(currentElement, proxyNamespace, namespaceAttributesList, 
  						    recurseStack, indentLevel, isMember, commentMode, docWriter, false);
  					} else {
  						if (commentSubstitutionElements && !inComment) {
  							//use this element with comments
  						  if(logger.isDebugEnabled()){
  						    logger.debug("Subs " + i + " " + substitutionElements.get(i) + " is commented");
  						  }
  							writeElement(currentElement, proxyNamespace, namespaceAttributesList, 
  							    recurseStack, indentLevel, isMember, true, docWriter, false);
  						}
  					}
  				}
  				// The head was already handled as one of the candidates in the list. Returning
  				// stops the code below from writing it a second time.
  				return;
  			} else {
  				// Any other option: an abstract head is replaced by its first member. All other
  				// members are written only as comments. The head then falls through to the normal
  				// path, where an abstract head writes nothing.
  				int firstCommented = 0;
  				if (element.getAbstract()) {
  					//write the first element from the substitution group (abstract elements can not have instances)
  					XSElementDeclaration firstElement = substitutions.get(0);
  					writeElement(firstElement, proxyNamespace, namespaceAttributesList, 
	              recurseStack, indentLevel, true, commentMode, docWriter, false);
  					// Start the commented loop after the member written above, so that member does
  					// not appear twice.
  					firstCommented = 1;
  				}
  				//comment all the substitution elements
  				for (int i = firstCommented; i < substitutions.size(); i++) {
  					XSElementDeclaration member = substitutions
  							.get(i);
  					if (commentSubstitutionElements && !inComment) {
  						writeElement(member, proxyNamespace, namespaceAttributesList, 
  						    recurseStack, indentLevel, false, true, docWriter, false);
  					}
  				}
  			}
  		}
  
  		String name = qualifyName(elemNS,elemName,proxyNamespace);
  		if (!inComment && commentMode) {
  			docWriter.write("<!--");
  			inComment = true;
  		}
  
  		if (element.getAbstract()) {
  			if(logger.isDebugEnabled()){
  			  logger.debug("Abstract element "+name+" detected");
  			}
  			if (!inComment && commentMode) {
  				docWriter.write("--> "+lineSeparator);
  				inComment = false;
  			}
  			return;
  		}
  
  		//write the indentation
  		docWriter.write(indent(indentLevel));
  		XSTypeDefinition elementType = element.getTypeDefinition();
  		//start the element and write the inner type
  		List<String> declaredNamespaces = writeElementStart(indentLevel, elemName, name, elemNS, docWriter,
  				proxyNamespace);
  		if(declaredNamespaces != null){
  			namespaceAttributesList.addAll(declaredNamespaces);	
  		}
  		//add the element namespace for the inner elements and attributes
  		//If special content has been declared we do not output it
  		String elementNS = writeNamespaceDeclaration(proxyNamespace, elemNS,
  				(!name.equals(elemName)), docWriter);
  		//write the element
  		if (elementType instanceof XSSimpleTypeDefinition) {
  			XSSimpleTypeDefinition simpleType = (XSSimpleTypeDefinition) elementType;
  			docWriter.write(">" + getElementValue(element, simpleType, settings, elemNS, elemName) + "</" + name + ">");
  		} else if(elementType instanceof XSComplexTypeDefinition){
  			XSComplexTypeDefinition complexType = (XSComplexTypeDefinition) elementType;
  			//abstract types need a concrete substitute
  			if (complexType.getAbstract()) {
  				//get a substitution from the model
  				complexType = options.getSchemaInfo().getConcreteType(complexType, settings.getGenerateContent() == 2);
  				//force the typed element
  				String typeName = complexType.getName();
  				String namespace = complexType.getNamespace();
  				if(namespace != null){
	  				String proPrefix = namespaceMapping.getPrefixForAttributeNamespace(namespace);
	  				// Only a type in the target namespace gets an inline prefix declaration here.
	  				// Other namespaces are expected to have been declared by
	  				// writeRootElementStart.
	  				if(namespace.equals(targetNamespace)){
	  					//the type is in the target namespace so we need to add the namespace
	  					docWriter.write(" xmlns:"+proPrefix+"=\"" + namespace + "\"");
	  				}
	  				typeName = proPrefix+":"+typeName;
  				}
  				
  				docWriter.write(" xsi:type=\""+typeName+"\"");
  			}
  			
  			if (elementNS != null) {
  				namespaceAttributesList = writeAttributeNamespaces(complexType,
  						namespaceMapping, element, settings, docWriter,
  						namespaceAttributesList);
  			}
  			
  			writeAttributes(complexType, element, elemNS, elementNS, settings, indentLevel + 1, docWriter);
  			short type = complexType.getContentType();
  			if (type == XSComplexTypeDefinition.CONTENTTYPE_EMPTY) {
  				//empty content write direct the closing tag	
  				docWriter.write("/>");
  			} 
  			if (type == XSComplexTypeDefinition.CONTENTTYPE_SIMPLE) {
  				XSSimpleTypeDefinition simpleType = complexType.getSimpleType();
  				//this is element with simple mixed content 
  				docWriter.write(">" + getElementValue(element, simpleType, settings, elemNS, elemName) + "</" + name + ">"
  								);
  			} else {
  				XSParticle pType = complexType.getParticle();
  				if (pType != null) {
  					//do not write optional elements while in recursion
  					boolean dontWriteElement = (isRecursiveElement(element, recurseStack, false) || (pType.getMinOccurs() == 0 && !settings.generateOptElements()));
  					
  					if (dontWriteElement) {
  						//finish the node declaration write xsi:nil
  					  if(element.getNillable())
  						  docWriter.write(" xsi:nil=\"true\"");
  						//do not write the end of the tag
  						docWriter.write("/>");
  					} else {
  						//write the content of the element
  						if(element.getConstraintType() == XSConstants.VC_FIXED){
  							//this element is fixed so go with it
  							// Escaped, as a fixed value may hold "&" or "<".
  							docWriter.write(">"+XmlUtil.escapeXMLDoubleQuotedAttrValue(element.getConstraintValue()));
  						}
  						else{
    						docWriter.write(">"+lineSeparator);
    						writeParticle(pType, elementNS, namespaceAttributesList, settings, 
    								recurseStack, indentLevel, addToSubstitutionGroup, commentMode, docWriter, 
    								false, element, type);
    						docWriter.write(indent(indentLevel));
  						}
  						docWriter.write("</" + name + ">");
  					}
  				}
  			}
  		} else{
  		  logger.error("Content type must be either simple or complex. Current type is " + elementType);
  		}
  		
  		// In comment mode, the line break is written together with the closing "-->" instead.
  		if (!commentMode) {
  			docWriter.write(lineSeparator);
  		} else {
  			if (inComment) {
  				docWriter.write("-->"+lineSeparator);
  				inComment = false;
  			}
  		}
  	
		}finally{
		  recurseStack.pop();
		}
	}

	/**
	 *  Adds to the output the namespace declaration for the element.  
	 *  
	 * @param proxyNamespace - namespace associated with the element 
	 * @param elemNS - element namespace
	 * @param writeNamespace - true when the element name is prefixed, in which case
	 * no default namespace is declared
	 * @param docWriter where to write
	 *  
	 * @throws IOException
	 * 
	 * @return String - Added namespace 
	 */
	private String writeNamespaceDeclaration(String proxyNamespace,
			String elemNS, boolean writeNamespace, Writer docWriter)
			throws IOException {
		String elementNS = null;
		
		if (elemNS == null || "".equals(elemNS)) {
			if (proxyNamespace != null){
				docWriter.write(" xmlns=\"\"");
			}else{
				elementNS = proxyNamespace;
			}
		} else {
			// An unprefixed element in a namespace other than the proxy namespace redeclares the
			// default namespace. Its children then inherit that namespace.
			if (!elemNS.equals(proxyNamespace) && !writeNamespace) {
				docWriter.write(" xmlns=\"" + elemNS + "\"");
				elementNS = elemNS;
			} else {
				elementNS = proxyNamespace;
			}
		}
		return elementNS;
	}

	/**
	 * Writes the attributes namespaces presented on the attributes but which are not 
	 * declared in the root element.
	 *   
	 * @param complexType - The attributes type definition
	 * @param namespaceMapping - The mapping 
	 * @param element - Element to be written 
	 * @param settings - Settings for the element 
	 * @param docWriter - Where to write the content 
	 * @param namespaceAttributesList - The list with the namespaces to be ignored 
	 * 
	 * @return The list with the namespaces to be ignored 
	 * 
	 * @throws IOException
	 */
	private List<String> writeAttributeNamespaces(
			XSComplexTypeDefinition complexType,
			ProxyNamespaceMapping namespaceMapping, XSElementDeclaration element,
			Settings settings, Writer docWriter, List<String> namespaceAttributesList) throws IOException {

		List<XmlAttribute> attCollection = AttributeCollector
				.collectAttributes(complexType, namespaceMapping,
						element, settings, options);

		/* ignore those ones which were previous declared because we do not want
		 * duplicate declarations
		 */
		List<String> nsDeclaredList = new ArrayList<String>();
		// The caller's list is copied, and the copy, including the namespaces added here, is
		// returned. The caller's own list is left unchanged.
		nsDeclaredList.addAll(namespaceAttributesList);

		if(attCollection != null && attCollection.size() > 0){
			for(int i = 0; i < attCollection.size(); i++){
				XmlAttribute attribute = attCollection.get(i);
				boolean generate = attribute.isRequired() ||
						settings.generateOptAttributes();
				if(generate){
					String aNs = attribute.getNamespace();
					String aProxy = this.namespaceMapping.getPrefixForAttributeNamespace(aNs);
					
					// An empty prefix means the default namespace, which never applies to
					// attributes, so no declaration is written for it. The xml namespace is bound
					// to its prefix by the Namespaces in XML rules and must not be declared.
					if(aProxy != null && !"".equals(aProxy) && (! "http://www.w3.org/XML/1998/namespace".equals(aNs))){
						if(! nsDeclaredList.contains(aNs)){
							docWriter.write(" xmlns:" + aProxy + "=\"" + aNs + "\"");
							nsDeclaredList.add(aNs);
						}
					}
				}
			}
		}
		
		return nsDeclaredList;
	}

	/**
	 * Writes the element attributes 
	 * 
	 * @param complexType
	 * @param element
	 * @param elemNS
	 * @param nsToBeIgnored Unused.
	 * @param settings
	 * @param indentLevel
	 * @param docWriter
	 * @throws IOException
	 */
	private void writeAttributes(XSComplexTypeDefinition complexType,
			XSElementDeclaration element, String elemNS, String nsToBeIgnored,
			Settings settings, int indentLevel, Writer docWriter) throws IOException{

		//create a temporary mapping used for collecting the attributes
		ProxyNamespaceMapping mappingTmp = new ProxyNamespaceMapping();
		
		mappingTmp.addMapping("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		if(elemNS != null && !"".equals(elemNS))
			mappingTmp.addMapping("", elemNS);
		
		List<XmlAttribute> attCollection = AttributeCollector
				.collectAttributes(complexType,
						mappingTmp, element, settings, options);
		
		if(attCollection != null && attCollection.size() > 0){
			StringBuffer buffer = new StringBuffer();
			
			/* Get the default value defined in preferences. This is used to 
			 * calculate the attributes displaying length. 
			 */
			int maxLineWidth = OptionsManager.getInstance().getInteger("editor.line.width");
			
			for(int i = 0; i < attCollection.size(); i ++){
					
				XmlAttribute att = attCollection.get(i);
				// If the attribute is required then always generate, otherwise
				// generate only if option enabled in settings.
				boolean generate = att.isRequired() || settings.generateOptAttributes();
				if(generate){
					String aNs = att.getNamespace();

					/* prefix is computed out of context */
					String aProxy = namespaceMapping.getPrefixForAttributeNamespace(aNs);
					if(aProxy == null){
						if(logger.isDebugEnabled()){
							logger.debug("Attribute " + att.getName() + " has an undeclared namespace " + aNs);
						}
					}
					
					String name = att.getName();
					// A name such as "xmlns:foo" is reduced to "foo" and then given the
					// attribute's prefix.
					if (name.startsWith("xmlns:")) {
						name = name.substring(name.lastIndexOf(':') + 1);
					}
					if (aProxy != null && !"".equals(aProxy)) {
						if("http://www.w3.org/XML/1998/namespace".equals(att.getNamespace())){
							att.setName("xml" + ":" + name);
						} else {
							att.setName(aProxy + ":" + name);
						}
					}
					
					// The check runs before appending, so a line can exceed the width by one
					// attribute. Example: with width 80, a buffer of 83 chars is written out and
					// the next attribute starts on a new indented line. The first line does not
					// count the element name already written.
					if(buffer.length() >= maxLineWidth){
						//start another line
						docWriter.write(buffer.toString());
						docWriter.write(lineSeparator);
						buffer.setLength(0);
						buffer.append(indent(indentLevel));
					}
					
					buffer.append(' ')
								.append(att.getName())
									  .append("=\"")
									  .append(att.getValue());
					buffer.append("\"");
				}
			}
			
			if (buffer.length() > 0){
					docWriter.write(buffer.toString());
			}
		}
	}

	/**
	 * Is the current element already in the stack so it would cause 
	 * a endless recursion when writting the content of particle
	 * 
	 * @param element Element
	 * @param recurseStack
	 * @param checkParticles
	 * 
	 * @return 
	 */
	private boolean isRecursiveElement(XSElementDeclaration element, RecursionStack recurseStack, boolean checkParticles) {
		//the current element is recursive
		if(recurseStack.isRecursionLimitReached(element)){
			return true;
		}
		
		if(checkParticles){
			XSTypeDefinition typeDef = element.getTypeDefinition();
			if(typeDef instanceof XSComplexTypeDefinition){
				XSComplexTypeDefinition complexType = (XSComplexTypeDefinition)typeDef;
				XSParticle pType = complexType.getParticle();
				if(pType != null){
					// Also reports recursion when a direct child element of the type's sequence is
					// already on the stack.
					return containsStackElement (pType, recurseStack);
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	/**
	 * Writes a given particle to the document.
	 * 
	 * @param pType The particle to be written.
	 * @param proxyNamespace The namespace for the particle.
	 * @param namespaceAttributesList A list which contains all the associated namespaces with attributes 
	 * @param settings Used for generation the element value and recursion.
	 * @param recurseStack
	 * @param indentLevel The element indentation.
	 * @param addToSubstitutionGroup If true and the current element has members in it's
	 * substitution group writes the members, else ignores them.
	 * @param docWriter The document writer used to write the instance
	 * @param ignoreOccurs True when the particle is written from a model group.
	 * @param contextElement The element whose content is written
	 * @param typeContentType Content type
	 * 
	 * @return Whether something has been written.
	 * 
	 * @throws IOException 
	 * @throws GenerationException 
	 */
	private boolean writeParticle(XSParticle pType, String proxyNamespace, 
			List<String> namespaceAttributesList, Settings settings, RecursionStack recurseStack,
      int indentLevel, boolean addToSubstitutionGroup, boolean commentMode, 
      Writer docWriter, boolean ignoreOccurs, XSElementDeclaration contextElement,
      short typeContentType) throws IOException, GenerationException {
		// If the particle's term is an element that has reached its recursion limit, the particle
		// produces nothing and reports false.
		if(pType != null && (!(pType.getTerm() instanceof XSElementDeclaration) || !isRecursiveElement((XSElementDeclaration) pType.getTerm(), recurseStack, false))){
			
			boolean written = false;
			XSTerm term = pType.getTerm();
			if (term instanceof XSElementDeclaration) {
				if(!ignoreOccurs){
					written = true;
					docWriter.write(">"+lineSeparator);
				}
				writeElement((XSElementDeclaration) term, proxyNamespace, 
				    namespaceAttributesList, recurseStack, indentLevel, addToSubstitutionGroup, 
						commentMode, docWriter, pType.getMinOccurs() == 0);
			}
			
			if (term instanceof XSModelGroup) {
				XSModelGroup termModel = (XSModelGroup) term;
				int occurs = 0;

  			int min = pType.getMinOccurs();
  			// An unbounded maxOccurs is passed as -1, and the preferred repeat count is given as
  			// the third argument.
  			int max = pType.getMaxOccursUnbounded() ? -1: pType.getMaxOccurs();
  			//get the number of iterations for the element 
  			occurs = RandomPicker.pick(min, max, settings.getPreferedRepetable());
  			
  			// When ignoreOccurs is false, the group is one level below an element start and is
  			// indented one extra level. The level is restored afterwards.
  			int initialLevel = indentLevel;
  			if (!ignoreOccurs) {
  				indentLevel++;
  			}
  			//write the element under model group
  			for (int i = 0; i < occurs; i++) {
  				written |= writeModelGroup(termModel, proxyNamespace, 
  				    namespaceAttributesList, settings, recurseStack, 
						indentLevel, addToSubstitutionGroup, docWriter, contextElement,
						typeContentType);
  			}
  				indentLevel = initialLevel;
			}
			
			if(term instanceof XSWildcard){
				//wild cards in mixed content are not generated
				if(typeContentType == XSComplexTypeDefinition.CONTENTTYPE_MIXED){
					return false;
				}
				if(pType.getMinOccurs() == 0 && !settings.generateOptElements()){
					return false;
				}
				//fill the wild card 
				XSWildcard wildcard = (XSWildcard) term;
				List<XSElementDeclaration> elems = options.getSchemaInfo().getWildcardElements(wildcard);
				elems = filterWildcardElements(elems, contextElement, recurseStack);
				if(elems == null || elems.isEmpty()){
					if(pType.getMinOccurs() != 0){
					  //indent
					  docWriter.write(indent(indentLevel));
					  // A required wildcard with no usable candidate element gets a literal
					  // placeholder element, so the parent is not left empty.
					  docWriter.write("<anyElement/>" + lineSeparator);
					}
				}else{
					// The first candidate is used unless the generate-content setting is 2, in
					// which case the candidate is picked at random.
					int genIndex = 0;
					if (settings.getGenerateContent() == 2) {
						genIndex = RandomPicker.pick(0,
								elems.size() - 1,
								-1);
					}
        	writeElement(elems.get(genIndex),
          		  	proxyNamespace, namespaceAttributesList, 
          		  	recurseStack, indentLevel, addToSubstitutionGroup, 
          		  	commentMode, docWriter, pType.getMinOccurs() == 0);
				}
			}
			
			return written;
		}
		
		return false;
	}

	/**
	 * Builds a list of the elements which are not in a recursive loop.  
	 * 
	 * @param elements The elements to be checked 
	 * @param contextElem The context element
	 * @param recurseStack Used for determining the recursive element stack
	 * 
	 * @return List of non recursive elements 
	 */
	private List<XSElementDeclaration> filterWildcardElements(
			List<XSElementDeclaration> elements, XSElementDeclaration contextElem, RecursionStack recurseStack) {
		//eliminate all the ones which will cause recursions
		List<XSElementDeclaration> retList = null;
		// A null candidate list stays null. The caller treats null and empty the same way.
		if(elements != null){
			retList = new ArrayList<XSElementDeclaration>();
			//keep only the elements which are not on the recursion stack
			Iterator<XSElementDeclaration> iter = elements.iterator();
			while(iter.hasNext()){
				XSElementDeclaration elem = iter.next();
				// This uses containsElement rather than the recursion-limit test, so any element
				// already being written is excluded, even below its limit.
				if(! recurseStack.containsElement(elem)){
					retList.add(elem); 
				}
			}
		}
		
		return retList;
	}

	/**
	 * Removes all the particles which contain recursive elements  
	 * 
	 * @param particles List of the original particles 
	 * @param recurseStack Used for determining the recursive element stack
	 * 
	 * @return List of filtered particles 
	 */
	private List<XSParticle> filterParticles(
			List<XSParticle> particles, RecursionStack recurseStack) {
		List<XSParticle> retList = new ArrayList<XSParticle>();
		
		if(particles != null){
			for(int i = 0; i < particles.size(); i++){
				XSParticle pType = particles.get(i);
				XSTerm term = pType.getTerm(); 
				if(term instanceof XSElementDeclaration){
					// Model groups and wildcards are always kept. Only element particles can be
					// found on the stack.
					if(! recurseStack.containsElement((XSElementDeclaration) term)){
						retList.add(pType);
					}
				}else{
					retList.add(pType);
				}
			}
		}
		
		return retList;
	}

	/**
	 * Checks wheter the particle contains elements from the stack.
	 * This is used for check wheter we are in a recursive case. 
	 *  
	 * @param pType The particle to be filtered 
	 * @param elemStack Used for storing the recursive element information
	 * 
	 * @return true if the elements list of this particle is the same with
	 * the elem. stack
	 */
	private boolean containsStackElement(
			XSParticle pType, RecursionStack elemStack) {
		
		XSTerm term = pType.getTerm();
		if (term instanceof XSModelGroup) {
			XSModelGroup subModel = (XSModelGroup) term;
			/*
			 * Only the sequence model needs to be processed.
			 * If the model group contains a choice model now
			 * (with given elements)we can write the document.
			 */
			if (subModel.getCompositor() == XSModelGroup.COMPOSITOR_SEQUENCE) {
				List<XSParticle> subParticles = getParticleList(subModel);
				for (int i = 0; i < subParticles.size(); i++) {
					XSParticle pSubtype = subParticles.get(i);
					if (pSubtype.getTerm() instanceof XSElementDeclaration) {
						if (elemStack.containsElement((XSElementDeclaration) pSubtype.getTerm())) {
							return true;
						}
					}
				}
			}
		} else {
			if (term instanceof XSElementDeclaration) {
				if(elemStack.containsElement((XSElementDeclaration) term)){
					return true;
				}
			}
		}
		
		return false;
	}


	/**
	 * Returns a list with the particles contained by the group. 
	 * 
	 * @param subModel The model whose particles will be extracted 
	 * 
	 * @return List of particles 
	 */
	private List<XSParticle> getParticleList(XSModelGroup subModel) {
		List<XSParticle> retList = new ArrayList<XSParticle>();
		XSObjectList pList = subModel.getParticles();
		for(int i = 0; i < pList.getLength(); i++){
			retList.add((XSParticle) pList.item(i));
		}
		
		return retList;
	}

	/**
	 * Write the given model group into an XML instance. For choice groups the
	 * particle to write is picked according to the settings; for the other groups
	 * all the particles are written.
	 * 
	 * @param model The model group to be written.
	 * @param proxyNs Namespace used for inner generation
	 * @param namespaceAttributesList A list which contains all the associated namespaces with attributes 
	 * @param settings Used for generation the element value and recursion.
	 * @param recurseStack
	 * @param indentLevel The nodes indentation level.
	 * @param addToSubstitutionGroup Whether child elements should also be generated
	 * in case they are part of a substitution group.
	 * @param docWriter The document writer used to write the instance.
	 * @param contextElement The element whose content is written
	 * @param typeContentType Content type
	 * 
	 * @return Whether something has been written.
	 * 
	 * @throws IOException 
	 * @throws GenerationException 
	 */
	private boolean writeModelGroup(XSModelGroup model, 
			String proxyNs, List<String> namespaceAttributesList, Settings settings, RecursionStack recurseStack, int indentLevel, 
			boolean addToSubstitutionGroup, Writer docWriter, XSElementDeclaration contextElement, short typeContentType) throws IOException, GenerationException {

		int m = model.getParticles().getLength();
		if (m == 0) {
			return false;
		}
		int pickedChoice = -1;
		boolean written = false;
		List<XSParticle> particles = getParticleList(model);

		if (model.getCompositor() == XSModelGroup.COMPOSITOR_CHOICE) {
			//filter the top choice elements that will cause
			//recursive cases
			particles = filterParticles(particles, recurseStack);
			
			m = particles.size();
			
			if (m == 0) {
				return false;
			}
			
			int choiceOption = settings.getChoiceAndSubstitutionGroupOption();
			if(choiceOption == 0){
				//write just the first particle
				pickedChoice = 0;
			} else if(choiceOption == 1){
				pickedChoice = RandomPicker.pick(0, m - 1, -1);
			}
		}
		
		for (int i = 0; i < m; i++) {
			XSParticle pType = particles.get(i);
			// pickedChoice stays -1 for sequence and all groups, and for a choice whose option is
			// neither 0 nor 1. In those cases every particle is written and none is commented.
			boolean commentMode = pickedChoice == -1 ? false : i != pickedChoice;
			boolean additionalCommented = settings.isAdditionalCommentedChoiceOrSubstitutionGroup();
			// A particle that was not picked is skipped, unless extra commented alternatives are
			// enabled and no comment is already open. XML comments must not contain "--", so one
			// comment cannot be opened inside another.
			if ((commentMode == false) || (additionalCommented && !inComment)) {
			  commentMode = commentMode && additionalCommented;
			  if(commentMode){
			    docWriter.write("<!--");
			    inComment = true;
			  }
  			int min = pType.getMinOccurs();
  			// Here, unlike in writeParticle, an unbounded max is replaced by the preferred repeat
  			// count itself.
  			int max = pType.getMaxOccursUnbounded() ? settings.getPreferedRepetable() : pType
  					.getMaxOccurs();
  			int occurs = 1;
  			// An optional particle is raised to at least one occurrence when optional elements are
  			// enabled. Otherwise it is skipped entirely.
  			if (min == 0) {
  				if (settings.generateOptElements()){
  					min = 1;
  				}else{
  					//close the comment opened for this particle
  					if(inComment && commentMode){
  					  docWriter.write("-->" + lineSeparator);
  					  inComment = false;
  					}
  					continue;
  				}
  			}
  			// A nested model group runs only once here. writeParticle picks its repetition count
  			// itself, so picking here as well would multiply the two counts.
  			if(! (pType.getTerm() instanceof XSModelGroup)){
    			//get the number of iterations for the element 
    			occurs = RandomPicker.pick(min, max, settings.getPreferedRepetable());
    			if(logger.isDebugEnabled()){
    			  logger.debug("Efective iterations for particle " + pType + " " 
    			      + occurs + " min " + min + " max " + max + " pre " + settings.getPreferedRepetable());
    			}

  			}
  			//write the element under model group
  			while (occurs > 0) {
  				occurs--;
  				written |= writeParticle(pType, proxyNs, namespaceAttributesList, settings, 
  				    recurseStack, indentLevel, addToSubstitutionGroup, commentMode, docWriter, true, contextElement, typeContentType);
  			}
  			if(inComment && commentMode){
  			  docWriter.write("-->" + lineSeparator);
  			  inComment = false;
  			}
			}
		}
		
		return written;
	}

	/**
	 * Initialize print formatting according to current settings.
	 */
	private void initFormatting() {
		OptionsManager preferences = OptionsManager.getInstance();
		
		//get the maximum recursion depth from the options
		maxRecursionDepth = options.getMaxRecursionDepth();
		
		// lineSeparator and indentString are static, so the most recently constructed generator
		// sets them for every instance and for writeRootElementStart.
    XmlInstanceGenerator.lineSeparator = preferences.getString("editor.line.separator.6.1.1");
    
    XmlInstanceGenerator.indentString = "    "; 
		if(preferences.getBoolean("editor.use.tabs")){
			//are using tabs
			XmlInstanceGenerator.indentString = "\t";
		}
		else{
			//gets the indent size from the options and adjust the indentation string
			int indentSize = (preferences.getInteger("editor.indent.size.v9.2"));

			XmlInstanceGenerator.indentString = "";
			for (int i = 0; i < indentSize; i++) {
				XmlInstanceGenerator.indentString += " ";
			}
		}
	}

	/**
	 * Returns the indentation according to the node depth.
	 * 
	 * @param level
	 *            The node depth
	 * @return string the formatted indent string.
	 */
	private String indent(int level) {
		// Example: level 3 with a four-space indentString gives 12 spaces.
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < level; i++) {
			sb.append(XmlInstanceGenerator.indentString);
		}
		return sb.toString();
	}

	/**
	 * Get the settings for the current element.
	 * 
	 * @param namespace The element's namespace.
	 * @param elemName The element name.
	 * 
	 * @return The generation settings for the element.
	 */
	/* Lookup order: {ns}elem, {ns}<ANY>, {<ANY>}elem, {<ANY>}<ANY> */
	protected Settings getSettings(String namespace,
			String elemName) {
		// A null or empty namespace becomes "<NO_NAMESPACE>", so keys for no-namespace elements
		// must use that token and not "{}".
		if (namespace == null || "".equals(namespace)) {
			namespace = "<NO_NAMESPACE>";
		}
		if (elemName == null) {
			elemName = "<ANY>";
		}
		
		String ns = "{" + namespace + "}";
		String key = ns + elemName;
		Settings settings = settingsByKey
				.get(key);
		if (settings == null) {
			settings = settingsByKey
					.get(ns + "<ANY>");
			if (settings == null) {
				ns = "{<ANY>}";
				settings = settingsByKey.get(ns + elemName);
				if(settings == null){
					// If none of the four keys is registered, null is returned, and callers
					// dereference the result. A "{<ANY>}<ANY>" entry is therefore needed for
					// elements without a more specific match.
					settings = settingsByKey.get("{<ANY>}<ANY>");
				}
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("Settings for "+namespace + " / " + elemName + " is " + settings.getGenerateContent());
		}
		return settings;
	}
	
	
	/**
	 * Writes the element declaration from the document root.
	 * 
	 * @param indentLevel The indentation level associated.
	 * @param elemName The current element name
	 * @param prefixedName The element name with prefix or not, according to the 
	 * proxy settings.
	 * @param elemNS The original element namespace.
	 * @param docWriter The PrintWriter associated.
	 * @param proxyNamespace
	 * 
	 * @return The list with the namespaces which should be ignored when the inner declaration
	 * for namespaces is written.
	 */
	private List<String> writeElementStart(int indentLevel, String elemName, String prefixedName,
			String elemNS, Writer docWriter, String proxyNamespace) throws IOException{
		
		List<String> ignoreChildNS = null;
		//write the element root
		if(indentLevel == 0){
			if(elemNS == null){
				elemNS = "";
			}
			SchemaInfo sInfo = options.getSchemaInfo();
			//indetLevel = 0 so it's the first element so it will be a declared namespace
			ignoreChildNS = writeRootElementStart (elemName, elemNS, options.getTargetNamespace(), sInfo.getSchemaSystemId(),
					namespaceMapping, docWriter );
		}else{
			docWriter.write("<" + prefixedName);
		}
		
		return ignoreChildNS;
	}
	
	
	/**
	 * Write the root element of the XML Document associated with
	 * the given schema.
	 * 
	 * @param docWriter The document writer.
	 * @param root The name of the root element.
	 * 
	 * @throws IOException 
	 */
	public static List<String> writeRootElementStart(String root, String elemNS, 
			String targetNS, String schemaSystemID, 
			ProxyNamespaceMapping namespaceMapping, Writer docWriter ) throws IOException {
		List<String> nsToIgnore = new ArrayList<String>();
		if(root == null)
			throw new IOException("Could not generate the instance because the element root name is null.");
		if(schemaSystemID == null){
			throw new IOException("Could not generate the instance because the schema system id is null.");
		}
		StringBuffer buf = new StringBuffer();
		String elemPrefix = namespaceMapping.getPrefixForNamespace(elemNS);
		if(elemPrefix == null)
			elemPrefix = "";
		
		buf.append("<");
		docWriter.write("<");
		// The element is prefixed only when it has a namespace that is not the target namespace
		// and a non-empty prefix is mapped to it.
		if (elemNS != null && !elemNS.equals(targetNS) && !"".equals(elemPrefix)) {
			buf.append(elemPrefix + ":");
			docWriter.write(elemPrefix + ":");
		}
		buf.append(root);
		docWriter.write(root);
		Set<String> ns = namespaceMapping.getNamespaces();
		//if there isn't any declared namespace get the schema filename
		if(ns.size() == 0){
			buf.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"").append(lineSeparator);
			docWriter.write(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			docWriter.write(lineSeparator);
			buf.append(" xsi:noNamespaceSchemaLocation=\"");
			docWriter.write(" xsi:noNamespaceSchemaLocation=\"");
			buf.append(schemaSystemID);
			docWriter.write(schemaSystemID);
			buf.append("\"");
			docWriter.write("\"");
		}else{
			Iterator<String> iter = ns.iterator();
			while(iter.hasNext()){
				String nsURI = iter.next();
				// The target namespace becomes the default namespace. Every other namespace gets
				// its prefix and is recorded, so child elements do not declare it again.
				if(nsURI.equals(targetNS)){
					buf.append(" xmlns");
					docWriter.write(" xmlns");
				}else{
					buf.append(" xmlns:");
					docWriter.write(" xmlns:");
					String proxy = namespaceMapping.getPrefixForNamespace(nsURI);
					if(proxy != null){
						buf.append(proxy);
						docWriter.write(proxy);
						nsToIgnore.add(nsURI);
					}
					else
						throw new IOException("Check namespaces and proxy associations. Namespace " + nsURI + " does not have a unique determined prefix.");
				}	
				buf.append("=\"");
				docWriter.write("=\"");
				buf.append(nsURI);
				docWriter.write(nsURI);
				buf.append("\"").append(lineSeparator);
				docWriter.write("\"");
				docWriter.write(lineSeparator);
			}
			buf.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"").append(lineSeparator);
			docWriter.write(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			docWriter.write(lineSeparator);
			if (elemNS != null && !"".equals(elemNS)) {
				buf.append(" xsi:schemaLocation=\"");
				docWriter.write(" xsi:schemaLocation=\"");
				buf.append(elemNS);
				docWriter.write(elemNS);
				buf.append(" ");
				docWriter.write(" ");
				buf.append(schemaSystemID);
				docWriter.write(schemaSystemID);
			}else{
				buf.append(" xsi:noNamespaceSchemaLocation=\"");
				docWriter.write(" xsi:noNamespaceSchemaLocation=\"");
				buf.append(schemaSystemID);
				docWriter.write(schemaSystemID);
			}
			buf.append("\"");
			docWriter.write("\"");
		}
		
		// The start tag is left open. The caller still appends attributes and then either ">" or
		// "/>".
		return nsToIgnore;
	}
	
	/**
	 * Returns the qualified name of the element according to the given proxy. 
	 * 
	 * @param elemNS The element's namespace 
	 * @param elemName The element name 
	 * @param proxyNamespace The namespace directly associated with the root element
	 * and which is the namespace for which the generation will be done.
	 * 
	 * @return The prefixed name
	 */
	private String qualifyName(String elemNS, String elemName, String proxyNamespace) {
		
		// elements in the proxy namespace or without a namespace are not prefixed
		if (proxyNamespace != null) {
		
			if (proxyNamespace.equals(elemNS)) {
				return elemName;
			}
			
			if (elemNS == null || "".equals(elemNS)) {
				return elemName;
			}
		}

		// Elements in the target namespace stay unprefixed, because the root declares that
		// namespace as the default.
		if (elemNS != null && elemNS.equals(targetNamespace)) {
			//the element is in the target namespace
			return  elemName;
		}
		
		
		String proxy = namespaceMapping.getPrefixForNamespace(elemNS);
		if (proxy == null) {
			logger.error("The proxy for " + elemName + " should be already computed");
		}
		if (proxy != null && !"".equals(proxy)) {
			elemName = proxy + ":" + elemName;
		}
		return elemName;
	}
	
	/**
	 * Registers all the request properties. The properties are grouped by
	 * namespace/element/type, the grouping key being built using
	 * Settings#getKey.
	 * 
	 * @param settingsList A list with all the settings.
	 */
	public void registerSettings(List<Settings> settingsList) {
		for (int i = 0; i < settingsList.size(); i++) {
			Settings settings = settingsList.get(i);
			// A later entry with the same key replaces the earlier one.
			settingsByKey.put(settings.getKey(), settings);
		}
	}

	/**
	 * @return List with all global element declarations.
	 */
	protected List<XSElementDeclaration> getGlobalElements() {
		return options.getSchemaInfo().getGlobalElements();
	}
	
	private String getElementValue(XSElementDeclaration elemDecl, XSSimpleTypeDefinition simpleType, Settings settings, String elemNS, String elemName){
	  String ret = "";
	  
	  PossibleValues possibleValues = settings.getElementPossibleValues();
	  if(possibleValues != null && possibleValues.getValues() != null && !possibleValues.getValues().isEmpty()){
	    //get the list of possible values and return a random one
	    List<String> values= possibleValues.getValues();
	    // A single configured value is used directly. Configured values take precedence over a
	    // schema default or fixed value.
	    if(values.size() > 1){
        ret= values.get(RandomPicker.pick(0, values.size() - 1, -1));
	    }else{
	      ret= values.get(0);  
	    }
	    
	  }else{
	    String constraintValue = elemDecl.getConstraintValue();
	    if(constraintValue != null && (elemDecl.getConstraintType() == XSConstants.VC_DEFAULT || elemDecl.getConstraintType() == XSConstants.VC_FIXED)){
	      //for both default and fixed we are going with it
	      // Escaped like the generated values below, so a schema default such as "Tom & Jerry"
	      // keeps the instance well-formed.
	      return XmlUtil.escapeXMLDoubleQuotedAttrValue(constraintValue);
	    }else{	
	      ret = ValueGenerator.generateValue(simpleType, settings, elemNS, elemName, options);
	    }	  
	  }
		
		// Escaping for a double-quoted attribute value also escapes "&", "<" and quotes, so the
		// result is also valid as element text.
		return XmlUtil.escapeXMLDoubleQuotedAttrValue(ret);
	}
}
