package ro.dalvetec.ecss.extensions.s1000d.modules;

import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.ecss.dita.ImageInfo;
import ro.dalvetec.ecss.extensions.s1000d.image.ElementSizeInfo;

/**
 * Information Object Control Number (ICN).
 *
 * @param type							ICN type.
 * @param modelIdentCode				Model identification code.
 * @param systemDiffCode				System difference code.
 * @param systemCode					System code.
 * @param responsiblePartnerCompanyCode Responsible partner company code.
 * @param originatorCode				Originator code.
 * @param uniqueIdentifier				Unique identifier.
 * @param variantCode					Information variant code.
 * @param issueNumber					Issue number.
 * @param securityClassification		Security classification.
 */
public record InformationControlNumber(InformationControlNumber.ICNType type,
									   String modelIdentCode, 
									   String systemDiffCode,
									   String systemCode,
									   String responsiblePartnerCompanyCode,
									   String originatorCode,
									   String uniqueIdentifier,
									   String variantCode,
									   String issueNumber,
									   String securityClassification) {
	/**
	 * Graphic reference element name.
	 */
	public static final String GRAPHIC_REF_ELEMENT_NAME = "graphic";

	/**
	 * Figure reference element name.
	 */
	public static final String FIGURE_REF_ELEMENT_NAME = "figure";

	/**
	 * Symbol reference element name.
	 */
	public static final String SYMBOL_REF_ELEMENT_NAME = "symbol";

	/**
	 * Multimedia object reference element name.
	 */
	public static final String MULTIMEDIA_OBJECT_REF_ELEMENT_NAME = "multimediaObject";


	/**
	 * Allowed parent element for figure elements.
	 */
	public static final Set<String> FIGURE_PARENT_ELEMENTS = Set.of("brDoc", "brLevelledPara",
														 "brDecisionExplanation", "brDecisionPointExplanation", 
														 "brAction", "foldout", "figureAlts",
														 "commonInfo", "commonInfoDescrPara",
														 "commonRepository", "crewRefCard", "crewDrill",
														 "subCrewDrill", "crewDrillStep", "crewProcedureName",
														 "challenge", "response", "endMatter",
														 "descrCrew", "description", "isolationMainProcedure",
														 "isolationStep", "isolationProcedureEnd", "illustratedPartsCatalog",
														 "lcAsset", "lcHotspotMap", "mainProcedure",
														 "proceduralStep", "dmNode", "sbTopicContent",
														 "extraResources", "insertObject", "replaceObject", 
														 "reinstateObject", "levelledPara", "content");


	/**
	 * Allowed parent elements for symbol elements.
	 */
	public static final Set<String> SYMBOL_PARENT_ELEMENTS = Set.of("emphasis", "changeInline",
		"para", "title", "termTitle", "definitionTitle", "listItemTerm",
		"note", "notePara", "attentionListItemPara", "logo", "prompt",
		"warning", "caution", "reqCond", "controlIndicatorFunction",
		"warningSpec", "cautionSpec", "warningAndCautionPara", "thumbTabText",
		"reducedPara", "reducedListItemPara",
		"reasonForAmendment", "caseCond",
		"enterpriseLogo", "publisherLogo");
	/**
	 * Allowed parent elements for graphic elements.
	 */
	public static final Set<String> GRAPHIC_PARENT_ELEMENTS = Set.of("table", "figure", "productIllustration");

	/**
	 * Allowed parent elements for multimedia object elements.
	 */
	public static final Set<String> MULTIMEDIA_OBJECT_PARENT_ELEMENTS = Set.of("commonInfoDescrPara",
		"multimediaAlts", "commonRepository", "brDoc", "brLevelledPara",
		"brDecisionExplanation", "brAction", "crewRefCard", "crewDrill",
		"crewDrillStep", "crewProcedureName", "challenge", "response",
		"subCrewDrill", "endMatter", "descrCrew", "levelledPara",
		"description", "isolationMainProcedure", "isolationStep", "isolationStepAlts",
		"illustratedPartsCatalog", "mainProcedure", "proceduralStep",
		"dmNode", "sbTopicContent", "extraResources", "insertObject",
		"replaceObject", "reinstateObject", "content");

	/**
	 * Set of known audio file extensions.
	 */
	private static final Set<String> AUDIO_EXTENSIONS = Set.of(
	  "cda",
	  "wav",
	  "kar",
	  "smf",
	  "m3u",
	  "m3url", 
	  "mp3",
	  "swa",
	  "au",
	  "snd",
	  "ulw",
	  "wma");
	
	/**
     * Set of known 3D model file extensions.
     */
	private static final Set<String> THREE_DIMENSIONAL_EXTENSIONS = Set.of(
	  "iges",
      "catdrawing",
      "catpart",
      "catproduct",
      "cgr",
      "ct",
      "model",
      "ds-3dxml",
      "ugs",
      "xv0",
      "xv2",
      "xv",
      "xvl",
      "asm",
      "drw",
      "ed",
      "edz",
      "frm",
      "prt",
      "rh",
      "sldasm",
      "slddrw",
      "sldprt",
      "step",
      "u3d",
      "dwf",
      "wrl",
      "w3d",
      "x3d",
      "dcr",
      "smg", 
      "smgxml",
      "smggeom");  

	/**
	 * Set of known miscellaneous file extensions.
	 */
	private static final Set<String> MISCELLANEOUS_TYPE_EXTENSIONS = Set.of(
	  "css",
      "doc",
      "fla",
      "js",
      "mdb",
      "mpp",
      "pdf",
      "pps",
      "ppt",
      "smil",
      "xls",
      "zip");	
	
	
	/**
	 * Set of known video file extensions.
	 */
	private static final Set<String> VIDEO_EXTENSIONS = Set.of(
	  "fli",
      "dif",
      "dv", 
      "fla",
      "avi",
      "mp2",
      "mp2v",
      "mp4",
      "mpe",
      "mpeg",
      "mpeg-1",
      "mpeg-2",
      "mpg",
      "mlv",
      "mpg4", 
      "mheg",
      "ra",
      "ram",
      "rm",
      "rmj",
      "smi",
      "sml",
      "rts",
      "rtsp",
      "sdp",
      "vfw", 
      "rgb",
      "flv",
      "asf",
      "mov",
      "qt",
      "qtr",
      "qtx",
      "asr", 
      "asx", 
      "wm", 
      "wmp", 
      "wmv", 
      "wmx");	
	
	/**
	 * Determines if the provided text is in the format of a Code.
	 *
	 * @param text The string to be checked.
	 * @return true if the text starts with "ICN-", false otherwise.
	 */
	public static boolean isCodeCandidate(String text)	{
		return text != null && text.startsWith("ICN-");
	}

	/**
	 * Parses a given ICN string and returns an Optional containing the ICN object if parsing is successful, or an empty Optional otherwise.
	 *
	 * @param icnString The ICN string to be parsed.
	 * @return An Optional containing the ICN object if parsing is successful, or an empty Optional otherwise.
	 */
	public static Optional<InformationControlNumber> parse(String icnString) {
		Optional<InformationControlNumber> result = Optional.empty();
		if (isCodeCandidate(icnString))	{
			// The four-character prefix, already checked by isCodeCandidate, is dropped before
			// splitting on hyphens.
			String[] parts = icnString.substring(4).split("-");
			// Exactly four fields are read as originator, unique identifier, issue and security
			// classification; the model-based fields stay empty.
			if (parts.length == 4)	{
				result = Optional.of(new InformationControlNumber(ICNType.CAGE_BASED,
														"",
														"",
														"",
														"",
														parts[0],
														parts[1],
														"",
														parts[2],
														parts[3]
														));
			}
			// Nine or more fields are read as the model-based form; fields beyond the ninth are
			// ignored, and counts of five to eight give an empty result.
			if (parts.length >= 9)	{
				String modelIdent = parts[0];
				String systemDiff = parts[1];
				String systemCode = parts[2];
				String responsiblePartner = parts[3];
				String originator = parts[4];
				String uniqueId = parts[5];
				String variant = parts[6];
				String issue = parts[7];
				String security = parts[8];
				result = Optional.of(new InformationControlNumber(ICNType.MODEL_IDENT_BASED,
														modelIdent,
														systemDiff,
														systemCode,
														responsiblePartner,
														originator,
														uniqueId,
														variant,
														issue,
														security
														));
				
			}
				
		}
		return result;
	}

	/**
	 * Generates a graphic fragment based on the provided dialog result.
	 *
	 * @param dialogResult The result of the dialog containing image information.
	 * @return A string representing the graphic fragment in XML format.
	 */
	private String toGraphicFragment (ImageInfo dialogResult) {
		StringBuilder graphicFragment = new StringBuilder(); 
		// The identifier is rebuilt by toCode rather than taken from the parsed text, so the two
		// forms round-trip only for exactly four or nine fields.
		graphicFragment.append("<graphic infoEntityIdent=\"").append(toCode()).append("\"");
		graphicFragment.append(addImageSize(dialogResult));
		graphicFragment.append("/>");
		return graphicFragment.toString();
	}

	/**
	 * Builds the image size attributes (width, height, scale) based on the provided ImageInfo object.
	 *
	 * This method produces the reproduction width, height, and scale attributes.
	 * If the ImageInfo object is null or does not contain the required properties, the corresponding attributes
	 * will not be added.
	 *
	 * @param dialogResult The ImageInfo object containing the image properties.
	 * @return A string containing the image size attributes (width, height, scale).
	 */
  private String addImageSize(ImageInfo dialogResult) {
    StringBuilder sizeAttributes = new StringBuilder();
    // A null dialog result produces no size attributes rather than failing.
    if (dialogResult != null) {
      Map<String, String> properties = dialogResult.getProperties();
      if (properties.containsKey(ElementSizeInfo.WIDTH)) {
        // Square brackets are stripped from width and height, for example "[100mm]" becomes
        // "100mm"; scale is written as given.
        String widthValue = properties.get(ElementSizeInfo.WIDTH).replaceAll("[\\[\\]]", ""); // Remove square brackets
        sizeAttributes.append(" reproductionWidth=\"").append(widthValue).append("\""); 
      }
      if (properties.containsKey(ElementSizeInfo.HEIGHT)) {
        String heightValue = properties.get(ElementSizeInfo.HEIGHT).replaceAll("[\\[\\]]", ""); // Remove square brackets
        sizeAttributes.append(" reproductionHeight=\"").append(heightValue).append("\""); 
      }
      if (properties.containsKey("scale")) {
        sizeAttributes.append(" reproductionScale=\"").append(properties.get("scale")).append("\"");
      }
    }
    return sizeAttributes.toString();
  }


	/**
	 * Generates a figure fragment based on the provided dialog result.
	 *
	 * This method creates a figure fragment in XML format, including the figure title and graphic elements.
	 * The generated fragment is based on the output of the `addFigureTitleElement()` and `toGraphicFragment(dialogResult)` methods.
	 *
	 * @param dialogResult The result of the dialog containing image information.
	 * @return A string representing the figure fragment in XML format.
	 */
	public String toFigureFragment (ImageInfo dialogResult)
	{
		// The title element ends with a newline, so the graphic appears on its own line inside the
		// figure.
		return "<figure>\n" + addFigureTitleElement(dialogResult) + toGraphicFragment(dialogResult) + "</figure>";
	}


	/**
	 * Adds a <title> element with the figure title from the provided ImageInfo object.
	 * If the ImageInfo object is null or does not contain a figure title, an empty <title> element will be added.
	 *
	 * @param dialogResult The ImageInfo object containing the figure title.
	 * @return A string representation of the <title> element with the figure title.
	 */
	private String addFigureTitleElement(ImageInfo dialogResult)
	{
		StringBuilder titleFragment = new StringBuilder();
		String figureTitle = "";
		if (dialogResult != null)
		{
			Map<String, String> properties = dialogResult.getProperties();
			if (properties.containsKey("title"))
			{
				figureTitle = properties.get("title");
			}
		}

		titleFragment.append("<title>");
		// A "title" key mapped to null still yields an empty title element. The title is text typed
		// by the user, so its markup characters are escaped.
		if (figureTitle != null)
		{
			titleFragment.append(BasicXmlUtil.escape(figureTitle.trim()));
		}
		titleFragment.append("</title>\n");
		return titleFragment.toString();
	}

	/**
	 * Generates a symbol fragment using the provided dialog result.
	 *
	 * This method creates a symbol fragment in XML format, which includes the symbol infoEntityIdent and image size information.
	 * The generated fragment is based on the output of the `addImageSize(dialogResult)` method.
	 *
	 * @param dialogResult The result of the dialog containing image information.
	 * @return A string representing the symbol fragment in XML format.
	 */
	private String toSymbolFragment(ImageInfo dialogResult)
	{
		return "<symbol infoEntityIdent=\"" + toCode() + "\"" + addImageSize(dialogResult) + "/>";
	}

	/**
	 * Generates a multimedia object fragment using the provided dialog result and multimedia type.
	 *
	 * This method creates a multimedia object fragment in XML format, which includes the multimedia object infoEntityIdent,
	 * multimedia type, and image size information. The generated fragment is based on the output of the `addImageSize(dialogResult)` method.
	 *
	 * @param dialogResult The result of the dialog containing image information.
	 * @param multimediaType The type of multimedia object (e.g., "video", "audio", "3d", or "other").
	 * @return A string representing the multimedia object fragment in XML format.
	 */
	private String toMultimediaObjectFragment (ImageInfo dialogResult, String multimediaType)
	{
		return "<multimediaObject infoEntityIdent=\""
		+ toCode()
		+ "\" multimediaType=\""
		+ multimediaType
		+ "\""
		+ addImageSize(dialogResult)
		+ "/>";
	}

	/**
	 * This methods returns the ICN code according to the given ICN type.
	 * 
	 * @return the generated ICN code.
	 */
	public String toCode() {
		String icnCode = null; 
		if (type == ICNType.CAGE_BASED)
		{
			// CAGE-based codes have five segments including the prefix; model-based codes have
			// ten.
			icnCode = "ICN-" + originatorCode + "-" + uniqueIdentifier + "-" + issueNumber + "-" + securityClassification;
		}
		else
		{
			icnCode = "ICN-" + modelIdentCode + "-" + systemDiffCode + "-" + systemCode + "-" +
				responsiblePartnerCompanyCode + "-" + originatorCode + "-" + uniqueIdentifier + "-" +
				variantCode + "-" + issueNumber + "-" + securityClassification;
		}
		return icnCode;
	}

	/**
	 * Checks whether a given element is allowed to have a reference to a graphic.
	 *
	 * @param parentElementName The name of the parent element to be checked.
	 * @return True if the reference to a graphic is allowed for the given element, false otherwise.
	 */
	public static boolean isGraphicAllowedParentElement(String parentElementName){
		return parentElementName != null && GRAPHIC_PARENT_ELEMENTS.contains(parentElementName);
	}

	/**
	 * Checks whether a given element is allowed to have a reference to a symbol.
	 *
	 * @param parentElementName The name of the parent element to be checked.
	 * @return True if the reference to a symbol is allowed for the given element, false otherwise.
	 */
	public static boolean isSymbolAllowedParentElement(String parentElementName){
		return parentElementName != null && SYMBOL_PARENT_ELEMENTS.contains(parentElementName);
	}

	/**
	 * Checks whether a given element is allowed to have a reference to a figure.
	 *
	 * @param parentElementName The name of the parent element to be checked.
	 * @return True if the reference to a figure is allowed for the given element, false otherwise.
	 */
	public static boolean isFigureAllowedParentElement(String parentElementName){
		return parentElementName != null && FIGURE_PARENT_ELEMENTS.contains(parentElementName);
	}
	  
	
	/**
	 * Checks whether a given element is allowed to have a reference to a multimedia object.
	 *
	 * @param parentElementName The name of the parent element to be checked.
	 * @return True if the reference to a multimedia object is allowed for the given element, false otherwise.
	 */
	public static boolean isMultimediaObjectAllowedParentElement(String parentElementName) {
		return parentElementName != null && MULTIMEDIA_OBJECT_PARENT_ELEMENTS.contains(parentElementName);
	}

	/**
	 * This method determines the type of ICN that should be inserted according
	 * to the current element location.
	 * 
	 * @param elementName The element name.
	 * @param multimediaType The multimedia type for 'multimediaObject' elements.
	 * @return What type of ICN is allowed in this location or null if no ICN should be added.
	 */
	public static IcnTarget evaluateIcnTargetForElement(String elementName,
												String multimediaType) {
		// Checks are applied in order and later matches override earlier ones, so figure wins over
		// multimedia, multimedia over symbol, and symbol over graphic when an element is in
		// several sets.
		IcnTarget result = IcnTarget.NULL;
		if(isGraphicAllowedParentElement(elementName)) {
			result = IcnTarget.GRAPHIC;
		}
		if(isSymbolAllowedParentElement(elementName)) {
			result = IcnTarget.SYMBOL;
		}
		// The multimedia target is chosen only when a multimedia type is known, so an unrecognised
		// file extension never produces a multimedia object.
		if(multimediaType != null && isMultimediaObjectAllowedParentElement(elementName)) {
			result = IcnTarget.MULTIMEDIA_OBJECT;
		}
		if(isFigureAllowedParentElement(elementName)) {
			result = IcnTarget.FIGURE;
		}
		// The NULL constant is used internally and turned into null for callers.
		return result != IcnTarget.NULL ? result : null;
	}

	/**
	 * Generate an ICN-based text fragment depending on the selected attachment type.
	 * 
	 * @param icn                   The ICN to insert or update.
	 * @param icnTarget             The attachment type.
	 * @param dialogResult          The insertion/editing dialog result.
	 * @param multimediaType        The multimedia type for 'multimediaObject' elements.
	 * @return the generated schema-specific reference.
	 */
  public static String toIcnFragment(InformationControlNumber icn, IcnTarget icnTarget, ImageInfo dialogResult, String multimediaType) {
		String icnFragment = null;
		
		// A null target falls back to a figure fragment, which matches the null returned by
		// evaluateIcnTargetForElement.
		if (icnTarget == null)
		{
			icnFragment = icn.toFigureFragment(dialogResult);
		}
		else
		{
			switch (icnTarget)
			{
				case GRAPHIC:
					icnFragment = icn.toGraphicFragment(dialogResult);
					break;
				case FIGURE:
					icnFragment = icn.toFigureFragment(dialogResult);
					break;
				case SYMBOL:
					icnFragment = icn.toSymbolFragment(dialogResult);
					break;
				case MULTIMEDIA_OBJECT:
					icnFragment = icn.toMultimediaObjectFragment(dialogResult,
																																																					multimediaType);
					break;
				// The NULL target yields a null fragment.
				default:
					break;
				}		
			}
		return icnFragment;
	}


	/**
	 * Detects the multimedia type of a given file based on its extension.
	 * 
	 * This method determines the multimedia type (audio, video, 3D, or other) of a file based on its extension.
	 * The extension is extracted from the file path in the provided URL, and then compared against predefined sets
	 * of known extensions for each multimedia type.
	 *
	 * @param url The URL of the file to be analyzed.
	 * @return A string representing the detected multimedia type (audio, video, 3D, or other), or null if the type is not recognized.
	 */
	public static String detectMultimediaType(URL url) {
		String fileExtension = URLUtil.getExtension(url.getPath());
		String multimediaType = null;

		// Extensions are matched in lower case, so "MOV" is a video too; a path without an
		// extension has no type. "fla" appears in both the video and miscellaneous sets, and video
		// is checked first, so it is reported as video.
		if (fileExtension == null) {
			return null;
		}
		fileExtension = fileExtension.toLowerCase(Locale.ROOT);
		if (VIDEO_EXTENSIONS.contains(fileExtension)) {
			multimediaType = "video";
		} else if (AUDIO_EXTENSIONS.contains(fileExtension)) {
			multimediaType = "audio";
		} else if (THREE_DIMENSIONAL_EXTENSIONS.contains(fileExtension)) {
			multimediaType = "3d";
		} else if(MISCELLANEOUS_TYPE_EXTENSIONS.contains(fileExtension)) {
			multimediaType = "other";
		}
		return multimediaType;
	}

	/**
	 * Checks whether the given element may contain the given kind of ICN reference.
	 *
	 * @param currentElementNameAtCaret The name of the element at the caret position.
	 * @param descriptorValue           The name of the reference element to be added.
	 * @return True if the reference is allowed in the given element, false otherwise.
	 */
	public static boolean isAllowedParentElement(String currentElementNameAtCaret, String descriptorValue) {
		boolean isAllowed = false;
		// Check if current targeted element is allowed
		if(descriptorValue.equals(GRAPHIC_REF_ELEMENT_NAME)) {
			isAllowed = InformationControlNumber.isGraphicAllowedParentElement(
				currentElementNameAtCaret);
		} else if(descriptorValue.equals(SYMBOL_REF_ELEMENT_NAME)) {
			isAllowed = InformationControlNumber.isSymbolAllowedParentElement(
				currentElementNameAtCaret);
		} else if(descriptorValue.equals(FIGURE_REF_ELEMENT_NAME)) {
			isAllowed = InformationControlNumber
				.isFigureAllowedParentElement(currentElementNameAtCaret);	
		} else if (descriptorValue.equals(MULTIMEDIA_OBJECT_REF_ELEMENT_NAME)) {
			isAllowed = InformationControlNumber.isMultimediaObjectAllowedParentElement(
				currentElementNameAtCaret);	
		}
		return isAllowed;
	}
	
	
	/**
	 * Type of ICN inserted in the DOC.
	 */
	public static enum IcnTarget {
		/**
		 * Should generate a ICN reference to a graphic object. 
		 */
		GRAPHIC,
		/**
		 * Should generate a ICN reference to a figure object. 
		 */
		FIGURE,
		/**
		 * Should generate a ICN reference to a symbol object. 
		 */
		SYMBOL,
		/**
		 * Should generate a ICN reference to a multimedia object.
		 */
		MULTIMEDIA_OBJECT, 
		/**
		 * Should not generate any ICN-based reference. 
		 */
		NULL;
	}
	
	/**
	 * The ICN type.
	 */
	public static enum ICNType {
		/**
		 * A model identification code based ICN.
		 */
		MODEL_IDENT_BASED,
		/**
		 * A CAGE code based ICN.
		 */
		CAGE_BASED;
	}

}
