/*
 * Builds the editor's extension objects for one document type by loading configured class names
 * from the document type's class path, with an optional second bundle as fallback. The constructor
 * stores both persistent objects, reads the class path and tries to load that fallback bundle.
 * Each factory method then reads one class name from either the author extension object or the
 * document type object and loads it with ExtensionLoader. It keeps the result only if it has the
 * expected type, and reports a load failure as an error in the IDE results under the "Errors"
 * heading. When nothing usable comes out, it asks the fallback bundle, and with neither source it
 * returns null.
 */
package ro.dalvetec.ecss.extensions.commons;

import com.valtevik.editor.editors.TextDnDListener;

import java.net.URL;

import org.apache.log4j.Logger;

import ro.dalvetec.contentcompletion.xml.SchemaManagerFilter;
import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.extensions.ExtensionLoader;
import ro.dalvetec.ecss.extensions.api.AttributesValueEditor;
import ro.dalvetec.ecss.extensions.api.AuthorExtensionStateListener;
import ro.dalvetec.ecss.extensions.api.AuthorReferenceResolver;
import ro.dalvetec.ecss.extensions.api.AuthorTableCellSpanProvider;
import ro.dalvetec.ecss.extensions.api.AuthorTableColumnWidthProvider;
import ro.dalvetec.ecss.extensions.api.Extension;
import ro.dalvetec.ecss.extensions.api.ExtensionException;
import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.ecss.extensions.api.StylesFilter;
import ro.dalvetec.ecss.extensions.api.UniqueAttributesRecognizer;
import ro.dalvetec.ecss.extensions.api.link.ElementLocatorProvider;
import ro.dalvetec.ecss.persistance.AuthorExtensionPO;
import ro.dalvetec.exml.EXMLResourceBoundle;
import ro.dalvetec.exml.IDEAccess;
import ro.dalvetec.exml.MessageBundle;
import ro.dalvetec.exml.editor.persistance.IndividualExtensionsProvider;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.AuthorDnDListener;

/**
 * An extension bundle used for wrapping the design time extensions available
 * before introducing the newer approach of a dedicated extensions bundle
 * class. 
 *
 */
public class DTWrapperExtensionsBundle extends ExtensionsBundle {
	/**
	 * Logger for logging.
	 */
	private static Logger logger = Logger.getLogger(DTWrapperExtensionsBundle.class.getName());
	
	
	/**
	 * The multilingual support.
	 */
	protected static MessageBundle messages = EXMLResourceBoundle.getResourceBundleInstance();
	
	/**
	 * The author extensions persistent object.
	 */
	private AuthorExtensionPO authorExtensionPO;
	/**
	 * ClassPath.
	 */
	private String[] classPath;
	
	/**
	 * Extensions bundle used for backwards compatibility based on a document type descriptor
	 */
	private ExtensionsBundle extensionsBundle;
	
	/**
	 * The persistent object.
	 */
	private IndividualExtensionsProvider documentTypePO;
	
	/**
	 * Constructor.
	 * 
	 * @param dtPO Document type persistent object.
	 * @param authorExtensionPO The author extension persistent object.
	 * @param extensionBundleCN Extensions bundle class name 
	 * used for backwards compatibility based on a document type descriptor
	 */
	public DTWrapperExtensionsBundle(IndividualExtensionsProvider dtPO, AuthorExtensionPO authorExtensionPO, String extensionBundleCN){
		// dtPO must not be null, since getClasspath is called on it right away; authorExtensionPO
		// may be null, and the factory methods that read from it then skip to the fallback bundle.
		this.documentTypePO = dtPO;
		this.authorExtensionPO = authorExtensionPO;
		this.classPath = dtPO.getClasspath();
		
		// The fallback bundle is only attempted when there is a class path to load from and a
		// non-empty class name; otherwise extensionsBundle stays null and every fallback branch
		// below is skipped.
		if (classPath != null && extensionBundleCN != null && extensionBundleCN.length() > 0) {
			try {
				Extension ext = ExtensionLoader.getExtensionInstance(extensionBundleCN, classPath);
				// A class that loads but is not an ExtensionsBundle is dropped without any report,
				// leaving extensionsBundle null, which has the same effect as configuring no class
				// name.
				if (ext instanceof ExtensionsBundle) {
					this.extensionsBundle = (ExtensionsBundle)ext;
				}
			} catch (ExtensionException e) {
				// The full exception with its stack trace goes to the debug log only, while the
				// user sees just the message text in the error result below.
				if (logger.isDebugEnabled()) {
					logger.debug(e, e);
				}
				// A failed load is reported rather than thrown, so construction always completes
				// and the wrapper still serves the directly configured extensions.
				IDEAccess.getInstance().addResult(messages.getString("Errors"),
				                         new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, 
				                         "Couln't load custom Extensions Bundle from class: "+ 
				                         extensionBundleCN + " because: " + e.getMessage()));
			}
		}
	}

	public String getDescription() {
		return "Extensions bundle used for backwards compatibility based on a document type descriptor";
	}
	
	/**
	 * Prefers the resolver named in the author extension object and falls back to the delegate
	 * bundle. For example, if the configured class loads but does not implement
	 * AuthorReferenceResolver, the instanceof test fails, the local stays null and the delegate's
	 * resolver is returned instead.
	 */
	@Override
	public AuthorReferenceResolver createAuthorReferenceResolver() {
		
		// Look first for the reference resolver configured from EXtension TAB.
		AuthorReferenceResolver authorReferenceResolver = null;
		// Both a class path and an author extension object are needed; without either, only the
		// fallback bundle can supply a resolver.
		if(classPath != null && authorExtensionPO != null){
			String authorReferenceResolverClassName = authorExtensionPO.getReferencesResolverClassName();
			if(authorReferenceResolverClassName != null && authorReferenceResolverClassName.length() > 0){
				try {
					// A new instance is created on every call, so callers that need one shared
					// resolver must keep the returned object themselves.
					Extension ext = ExtensionLoader.getExtensionInstance(authorReferenceResolverClassName, classPath);
					if(ext instanceof AuthorReferenceResolver){
						authorReferenceResolver = (AuthorReferenceResolver) ext;
					}
				} catch (ExtensionException e) {
					IDEAccess.getInstance().addResult(messages.getString("Errors"),
					                         new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, 
					                         "Couln't load custom references resolver from class: "+ 
					                         authorReferenceResolverClassName + " because: " + e.getMessage()));
				}
			}
		}
		
		// Else if nothing was configured in the EXtension TAB,
		// peek the old configuration from the document type.
		if (authorReferenceResolver == null 
				&& this.extensionsBundle != null) {
			// The fallback is also reached after a load error, because the catch block leaves the
			// local null.
			authorReferenceResolver = this.extensionsBundle.createAuthorReferenceResolver();
		}
		
		return authorReferenceResolver;
	}
	

	/**
	 * Unlike the author table and listener lookups, the styles filter class name is read from the
	 * document type object, and only the class path is checked beforehand.
	 */
	@Override
	public StylesFilter createAuthorStylesFilter() {
		StylesFilter stylesFilter = null;
		if(classPath != null){
			String cssFilterCN = documentTypePO.getCSSStylesFilterExtension();
			// An empty class name is treated the same as null, so clearing the field in the
			// configuration falls through to the fallback bundle.
			if(cssFilterCN != null && cssFilterCN.length() > 0){
				try {
					Extension ext = ExtensionLoader.getExtensionInstance(cssFilterCN, classPath);
					if(ext instanceof StylesFilter){
						stylesFilter = (StylesFilter) ext;
					}
				} catch (ExtensionException e) {
					IDEAccess.getInstance().addResult(messages.getString("Errors"),
					                         new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, 
					                         "Couln't load custom CSS Styles Filter from class: "+ 
					                         cssFilterCN + " because: " + e.getMessage()));
				}
			}
		}
			
		// If not configured in the EXtension tab, the old configuration.
		if (stylesFilter == null 
				&& this.extensionsBundle != null) {
			// The delegate is consulted only when no filter was obtained directly, so a directly
			// configured filter takes precedence over the one from the fallback bundle.
			stylesFilter = this.extensionsBundle.createAuthorStylesFilter();
		}

		return stylesFilter;
	}

	/**
	 * Follows the same order as the reference resolver: class name from the author extension
	 * object first, delegate bundle second.
	 */
	@Override
	public AuthorTableCellSpanProvider createAuthorTableCellSpanProvider() {
		AuthorTableCellSpanProvider authorTableCellSpanProvider = null;
		// Look first for the value configured from EXtension Tab.
		if(classPath != null && authorExtensionPO != null){
			String tableCellSpanProviderCN = authorExtensionPO.getTableSpanSupportClassName();
			if(tableCellSpanProviderCN != null && tableCellSpanProviderCN.length() > 0){
				try {
					// This lookup passes an extra true argument to getExtensionInstance, unlike
					// the document-type based lookups in this class, so loading behaviour may
					// differ between the two groups.
					Extension ext = ExtensionLoader.getExtensionInstance(tableCellSpanProviderCN, classPath, true);
					if(ext instanceof AuthorTableCellSpanProvider){
						authorTableCellSpanProvider = (AuthorTableCellSpanProvider) ext;
					}
				} catch (ExtensionException e) {
					IDEAccess.getInstance().addResult(messages.getString("Errors"),
					                         new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, 
					                         "Couln't load table cell span support from class: "+ 
					                         tableCellSpanProviderCN + " because: " + e.getMessage()));
				}
			}
		}
		
		// If not configured in the EXtension tab, the old configuration.
		if (authorTableCellSpanProvider == null 
				&& this.extensionsBundle != null) {
			authorTableCellSpanProvider = this.extensionsBundle.createAuthorTableCellSpanProvider();
		}

		return authorTableCellSpanProvider;

	}
	

	/**
	 * Same lookup order as the cell span provider, with the class name taken from the table column
	 * width setting of the author extension object.
	 */
	@Override
	public AuthorTableColumnWidthProvider createAuthorTableColumnWidthProvider() {
		AuthorTableColumnWidthProvider authorTableColumnWidthProvider = null;
		// Look first for the value configured from EXtension Tab.
		if(classPath != null && authorExtensionPO != null){
			String tableColumnWidthProviderCN = authorExtensionPO.getTableColWidthSupportClassName();
			if(tableColumnWidthProviderCN != null && tableColumnWidthProviderCN.length() > 0){
				try {
					Extension ext = ExtensionLoader.getExtensionInstance(tableColumnWidthProviderCN, classPath, true);
					if(ext instanceof AuthorTableColumnWidthProvider){
						authorTableColumnWidthProvider = (AuthorTableColumnWidthProvider) ext;
					}
				} catch (ExtensionException e) {
					IDEAccess.getInstance().addResult(messages.getString("Errors"),
					                         new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, 
					                         "Couln't load table column width support from class: "+ 
					                         tableColumnWidthProviderCN + " because: " + e.getMessage()));
				}
			}
		}
		
		// If not configured in the EXtension tab, the old configuration.
		if (authorTableColumnWidthProvider == null 
				&& this.extensionsBundle != null) {
			authorTableColumnWidthProvider = this.extensionsBundle.createAuthorTableColumnWidthProvider();
		}

		return authorTableColumnWidthProvider;

	}

	/**
	 * Loads the state listener named in the author extension object, otherwise takes the
	 * delegate's listener; null is returned when neither source yields one.
	 */
	@Override
	public AuthorExtensionStateListener createAuthorExtensionStateListener() {
		AuthorExtensionStateListener extensionStateListener = null;
		// Look first for the value configured from EXtension Tab.
		if(classPath != null && authorExtensionPO != null){
			String extensionStateListenerCN = authorExtensionPO.getAuthorExtensionStateListenerClassName();
			if(extensionStateListenerCN != null && extensionStateListenerCN.length() > 0){
				try {
					Extension ext = ExtensionLoader.getExtensionInstance(extensionStateListenerCN, classPath, true);
					if(ext instanceof AuthorExtensionStateListener){
						extensionStateListener = (AuthorExtensionStateListener) ext;
					}
				} catch (ExtensionException e) {
					IDEAccess.getInstance().addResult(messages.getString("Errors"),
					                         new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, 
					                         "Couln't load extension state listener from class: "+ 
					                         extensionStateListenerCN + " because: " + e.getMessage()));
				}
			}
		}
		
		// If not configured in the EXtension tab, the old configuration.
		if (extensionStateListener == null 
				&& this.extensionsBundle != null) {
			extensionStateListener = this.extensionsBundle.createAuthorExtensionStateListener();
		}
		
		return extensionStateListener;
	}
	
	/**
	 * Builds the Swing-based Author drag and drop listener from the document type object, with the
	 * delegate bundle as fallback.
	 */
	@Override
	public AuthorDnDListener createAuthorAWTDndListener() {
		AuthorDnDListener authorDnDlistener = null;
		if (classPath != null && documentTypePO != null) {
			String dndClassName = documentTypePO.getAuthorSwingDndExtension();
			if (dndClassName != null && dndClassName.length() > 0) {
				try {
					Extension ext = ExtensionLoader.getExtensionInstance(dndClassName, classPath);
					if(ext instanceof AuthorDnDListener){
						authorDnDlistener = (AuthorDnDListener) ext;
					}
				} catch (ExtensionException e) {
					IDEAccess.getInstance().addResult(messages.getString("Errors"),
					                         new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, 
					                         "Couln't load custom Author Drag and Drop listener from class: "+ 
					                         dndClassName + " because: " + e.getMessage()));
				}
			}
		}
		
		// If not found yet, try getting an instance
		// using the old document type.
		if (authorDnDlistener == null 
				&& this.extensionsBundle != null) {
			authorDnDlistener = this.extensionsBundle.createAuthorAWTDndListener();
		}

		return authorDnDlistener;
	}

	/**
	 * Fully qualified type names are needed here because an AuthorDnDListener from another package
	 * is already imported for the Swing variant; this method builds the SWT one.
	 */
	@Override
	public com.valtevik.editor.editors.author.AuthorDnDListener createAuthorSWTDndListener() {
		// The error text reported by this method is identical to the Swing variant, so the class
		// name in the message is the only way to tell the two failures apart.
		com.valtevik.editor.editors.author.AuthorDnDListener authorDnDlistener = null;
		if (classPath != null && documentTypePO != null) {
			String dndClassName = documentTypePO.getAuthorSWTDndExtension();
			if (dndClassName != null && dndClassName.length() > 0) {
				try {
					Extension ext = ExtensionLoader.getExtensionInstance(dndClassName, classPath);
					if(ext instanceof com.valtevik.editor.editors.author.AuthorDnDListener){
						authorDnDlistener = (com.valtevik.editor.editors.author.AuthorDnDListener) ext;
					}
				} catch (ExtensionException e) {
					IDEAccess.getInstance().addResult(messages.getString("Errors"),
					                         new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, 
					                         "Couln't load custom Author Drag and Drop listener from class: "+ 
					                         dndClassName + " because: " + e.getMessage()));
				}
			}
		}
		
		// If not found yet, try getting an instance
		// using the old document type.
		if (authorDnDlistener == null 
				&& this.extensionsBundle != null) {
			authorDnDlistener = this.extensionsBundle.createAuthorSWTDndListener();
		}

		return authorDnDlistener;
	}


	/**
	 * Builds the text page drag and drop listener from the document type's SWT text setting, with
	 * the same fallback order as the Author listeners.
	 */
	@Override
	public TextDnDListener createTextSWTDndListener() {
		TextDnDListener dnDlistener = null;
		if (documentTypePO != null && classPath != null) {
			String dndClassName = documentTypePO.getTextSWTDndExtension();
			if(dndClassName != null && dndClassName.length() > 0){
				try {
					Extension ext = ExtensionLoader.getExtensionInstance(dndClassName, classPath);
					if(ext instanceof TextDnDListener){
						dnDlistener = (TextDnDListener) ext;
					}
				} catch (ExtensionException e) {
					IDEAccess.getInstance().addResult(messages.getString("Errors"),
					                         new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, 
					                         "Couln't load custom text Drag and Drop listener from class: "+ 
					                         dndClassName + " because: " + e.getMessage()));
				}
				
			}
		}
		
		// If not found yet, try getting an instance
		// using the old document type.
		if (dnDlistener == null 
				&& this.extensionsBundle != null) {
			dnDlistener = this.extensionsBundle.createTextSWTDndListener();
		}

		return dnDlistener;
	}
	
	/**
	 * Here the loaded object is cast without an instanceof test, so a class of another type raises
	 * ClassCastException out of this method instead of falling back to the delegate.
	 */
	@Override
	public ElementLocatorProvider createElementLocatorProvider() {
		ElementLocatorProvider elementLocatorProvider = null;
		if (documentTypePO != null && classPath != null) {
			String elementLocatorProviderClass = documentTypePO.getElementLocatorExtenssion();
			if(elementLocatorProviderClass != null && elementLocatorProviderClass.length() > 0){
				try {
					Extension ext = ExtensionLoader.getExtensionInstance(elementLocatorProviderClass, classPath);
					elementLocatorProvider = (ElementLocatorProvider) ext;
				} catch (ExtensionException e) {
					// This error report carries only the class name and not the exception message,
					// unlike the lookups above.
					IDEAccess.getInstance().addResult(messages.getString("Errors"),
					                         new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, 
					                         "Unnable to load the element locator provider class '" + 
					                         elementLocatorProviderClass + "'"));
				}	
			}
		}
		
		// If not found yet, try getting an instance
		// using the old document type.
		if (elementLocatorProvider == null 
				&& this.extensionsBundle != null) {
			elementLocatorProvider = this.extensionsBundle.createElementLocatorProvider();
		}
		
		return elementLocatorProvider;
	}
	
	/**
	 * Loads the schema manager filter named in the document type object, casting without a type
	 * test, and otherwise asks the delegate bundle.
	 */
	@Override
	public SchemaManagerFilter createSchemaManagerFilter() {
		SchemaManagerFilter schemaManagerFilter = null;
		if (documentTypePO != null && classPath != null) {
			String schemaManagerFilterClass = documentTypePO.getSchemaManagerFilterExtenssion();
			if(schemaManagerFilterClass != null && schemaManagerFilterClass.length() > 0){
				try {
					Extension ext = ExtensionLoader.getExtensionInstance(schemaManagerFilterClass, classPath);
					// A ClassCastException from this cast is not caught by the ExtensionException
					// handler and so propagates to the caller.
					schemaManagerFilter = (SchemaManagerFilter) ext;
				} catch (ExtensionException e) {
					IDEAccess.getInstance().addResult(messages.getString("Errors"),
					                         new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, 
					                         "Unnable to load the schema manager filter class '" + 
					                         schemaManagerFilterClass + "'"));
				}	
			}
		}
		
		// If not found yet, try getting an instance
		// using the old document type.
		if (schemaManagerFilter == null 
				&& this.extensionsBundle != null) {
			schemaManagerFilter = this.extensionsBundle.createSchemaManagerFilter();
		}

		return schemaManagerFilter;
	}

	/**
	 * The forEclipsePlugin flag is not used when loading the directly configured class; it is
	 * passed through only to the delegate bundle.
	 */
	@Override
	public AttributesValueEditor createAttributesValueEditor(boolean forEclipsePlugin) {
		AttributesValueEditor attributesValueEditor = null;
		if (documentTypePO != null && classPath != null) {
			String attributesValueEditorClass = documentTypePO.getAttributesValueEditorClassName();
			if(attributesValueEditorClass != null && attributesValueEditorClass.length() > 0){
				try {
					Extension ext = ExtensionLoader.getExtensionInstance(attributesValueEditorClass, classPath);
					// As with the two preceding methods, the cast is not guarded by an instanceof
					// test.
					attributesValueEditor = (AttributesValueEditor) ext;
				} catch (ExtensionException e) {
					IDEAccess.getInstance().addResult(messages.getString("Errors"),
					                         new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR, 
					                         "Unnable to load the attributes value editor class '" + 
					                         attributesValueEditorClass + "'"));
				}	
			}
		}
		
		// If not found yet, try getting an instance
		// using the old document type.
		if (attributesValueEditor == null 
				&& this.extensionsBundle != null) {
			// Reached when no class name is configured, the class path is null, or loading failed.
			attributesValueEditor = this.extensionsBundle.createAttributesValueEditor(forEclipsePlugin);
		}

		return attributesValueEditor;
	}	
	
  /**
   * Returns the unique attributes recognizer configured in the author extension object, otherwise
   * the one from the fallback bundle, and null if neither yields one.
   */
  @Override
  public UniqueAttributesRecognizer getUniqueAttributesIdentifier() {
    // Look first for the unique attributes recognizer configured from the Extensions TAB.
    UniqueAttributesRecognizer attributesRecognizer = null;
    
    if (classPath != null && authorExtensionPO != null) {
      String attributesRecognizerCN = authorExtensionPO.getUniqueAttributesRecognizerClassName();
      if (attributesRecognizerCN != null && attributesRecognizerCN.length() > 0) {
        try {
          // Like the other lookups driven by the author extension object, this call passes the
          // extra true argument.
          Extension ext = ExtensionLoader.getExtensionInstance(attributesRecognizerCN, classPath, true);
          if (ext instanceof UniqueAttributesRecognizer) {
            attributesRecognizer = (UniqueAttributesRecognizer) ext;
          }
        } catch (ExtensionException e) {
          IDEAccess.getInstance().addResult(
              messages.getString("Errors"),
              new DocumentPositionedInfo(DocumentPositionedInfo.SEVERITY_ERROR,
                      "Couln't load unique attributes recognizer from class: " + attributesRecognizerCN
                      + " because: " + e.getMessage()));
        }
      }
    }

    // Else if nothing was configured in the Extensions TAB, peek the old configuration from the document type.
    if (attributesRecognizer == null && this.extensionsBundle != null) {
      attributesRecognizer = this.extensionsBundle.getUniqueAttributesIdentifier();
    }

    return attributesRecognizer;
  }

  /**
   * This wrapper has no document type ID of its own; it reports only what the fallback bundle
   * declares.
   */
  @Override
  public String getDocumentTypeID() {
    if (this.extensionsBundle != null) {
      return this.extensionsBundle.getDocumentTypeID();
    }

    return null;
  }
  
  /**
   * Link resolution is delegated entirely; with no fallback bundle every href resolves to null,
   * whatever its value.
   */
  @Override
  public URL resolveCustomHref(String linkHref) {
    if (this.extensionsBundle != null) {
      return this.extensionsBundle.resolveCustomHref(linkHref);
    }
    return null;
  }

}
