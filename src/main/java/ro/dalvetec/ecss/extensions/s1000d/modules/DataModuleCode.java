package ro.dalvetec.ecss.extensions.s1000d.modules;

import java.net.URL;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import ro.dalvetec.ecss.extensions.s1000d.resources.S1000DUtil;

/**
 * Data module code representation.
 * 
 * @param modelIdentCode        Model identification code.
 * @param systemDiffCode        System difference code.
 * @param systemCode            System code.
 * @param subSystemCode         Subsystem code.
 * @param subSubSystemCode      Subsubsystem code.
 * @param assyCode              Assembly/installation code.
 * @param disassyCode           Disassembly code.
 * @param disassyCodeVariant    Disassembly code variant.
 * @param infoCode              Information code.
 * @param infoCodeVariant       Information code variant.
 * @param itemLocationCode      Item location code.
 * @param learnCode             Learn code.
 * @param learnEventCode        Learn event code.
 * @param issueNumber           Issue number.
 * @param inWork                Issue-in-work.
 * @param languageIsoCode       Language ISO code.
 * @param countryIsoCode        Country ISO code.
 */
public record DataModuleCode(String modelIdentCode,
						     String systemDiffCode,
						     String systemCode,
						     String subSystemCode,
						     String subSubSystemCode,
						     String assyCode,
						     String disassyCode,
						     String disassyCodeVariant,
						     String infoCode,
						     String infoCodeVariant,
						     String itemLocationCode,
						     String learnCode,
						     String learnEventCode,
						     String issueNumber,
						     String inWork,
						     String languageIsoCode,
						     String countryIsoCode) {
  /**
   * Data module root element.
   */
  public static final String DM_ROOT_ELEMENT = "dmodule";
  
  /**
   * The element name for the reference to data module object.
   */
  public static final String DM_REF_ELEMENT_NAME =
      "dmRef";
  /**
   * Allowed parent elements for a data module reference. Currently, reference
   * to data module is allowed in all these parent elements. If this changes,
   * then the isAllowedParentElement() method will handle it.
   */
  public static final Set<String> ALLOWED_PARENT_ELEMENTS =
                Set.of("exportRegistrationStmt", "copyrightPara", "emphasis", "changeInline",
                "para", "title", "termTitle", "definitionTitle", "listItemTerm",
                "refs", "notePara", "attentionListItemPara", "captionText",
                "applicCrossRefTableRef", "applicRef", "brexDmRef",
                "simpleRefPara", "condCrossRefTableRef",
                "productCrossRefTableRef", "reasonForAmendment",
                "brDecisionPointText", "hotspot", "sourceDocRef",
                "warningAndCautionPara", "warningRef", "cautionRef", "reqCondDm",
                "reqTechInfo", "materialSetRef", "dmRefGroup", "functionalPhysicalAreaRef",
                "enterpriseRef", "dmlEntry", "warningMalfunction",
                "assocWarningMalfunction", "bitMessage",
                "tocEntry", "frontMatterDmEntry", "icnObject", "lcObjectiveItem",
                "pmEntry", "dmNode", "rqmtSource", "trainingStep",
                "scoEntryItem", "caseCond", "dmEntry");

  
  /**
   * Check if the URL is file with data module element as root element.
   *
   * @param fileURL The file URL of the file to check.
   * @return        True if the file is a data module, false otherwise.
   */
  public static boolean isCodeCandidate(URL fileURL) {
    return S1000DUtil.isS1000DFile(fileURL, DM_ROOT_ELEMENT);
  }
  

  /**
   * Parses a data module code (DMC) string and creates a DataModuleCode object if valid.
   *
   * @param dmc The data module code string to parse.
   * @return An Optional containing the DataModuleCode object if parsing was successful, empty Optional otherwise.
   */
  public static Optional<DataModuleCode> parse(String dmc) {
    // The suffix is parsed before the body and needs at least two underscore-separated groups
    // after the first underscore, each holding two hyphen-separated values; otherwise the
    // result is empty.
    IssueLang issueLang = parseSuffix(dmc);
    if (issueLang == null) {
      return Optional.empty();
    }
    String body = dmc;
    int underscoreIndex = dmc.indexOf('_');
    if (underscoreIndex != -1) {
      body = dmc.substring(0, underscoreIndex);
    }
    if (body.length() < 4) {
      return Optional.empty();
    }
    
    // Strip the "DMC-" prefix
    String[] parts = body.substring(4).split("-");
    
    // Eight hyphen-separated fields are required; a ninth, when present, carries the learn code
    // and learn event code.
    if (parts.length < 8) {
      return Optional.empty();
    }
    
    String modelIdentCode = parts[0];
    String systemDiffCode = parts[1];
    String systemCode = parts[2];
    
    String subSystemCode = "";
    String subSubSystemCode = "";
    String sns = parts[3];
    // Only the first two characters of this field are used, one each for subsystem and
    // subsubsystem; a one-character field leaves both empty.
    if (sns.length() >= 2) {
      subSystemCode = sns.substring(0, 1);
      subSubSystemCode = sns.substring(1, 2);
    }
    
    String assyCode =  parts[4];
    // For example "00A" splits into disassembly code "00" and variant "A"; a field of two
    // characters or fewer gives an empty variant.
    Pair disassyParts = split(parts[5], 2);
    // For example "040A" splits into info code "040" and variant "A".
    Pair infoCodeParts = split(parts[6], 3);
    String itemLocationCode = parts[7];
    

    String learnCode = "";
    String learnEventCode = "";
    if (parts.length > 8) {
      Pair learn = split(parts[8], 3);
      learnCode = learn.left();
      learnEventCode = learn.right();
    }
    
    return Optional.of(new DataModuleCode(modelIdentCode, systemDiffCode, systemCode,
              subSystemCode, subSubSystemCode, assyCode,
              disassyParts.left(), disassyParts.right(),
              infoCodeParts.left(), infoCodeParts.right(),
              itemLocationCode, learnCode, learnEventCode,
              issueLang.issueNumber, issueLang.inWork,
              issueLang.language, issueLang.country));
  }
  
  /**
   * Splits a string into two parts at the specified position.
   *
   * @param field    The string to be split.
   * @param position The position at which to split the string.
   * @return A Pair object containing the two parts of the split string. If the string length is less than or equal to
   *         the split position, the entire string is returned in the left part of the Pair and an empty string is set as
   *         the right part
   */
  private static Pair split(String field, int position) {
    // A string no longer than the split position goes entirely into the left part, so a short
    // field never throws.
    if (field.length() <= position) {
      return new Pair(field, "");
    } else {
      return new Pair(field.substring(0, position), field.substring(position));
    }
  }
  
  
  /**
   * Parses the suffix part of a data module code (DMC) string and extracts the issue number, in work status, language, and country information.
   *
   * @param dmc The data module code string to parse.
   * @return An IssueLang object containing the parsed issue number, in work status, language, and country information,
   *         or null if the code has no such suffix.
   */
  private static IssueLang parseSuffix(String dmc) {
    int underscoreIndex = dmc.indexOf('_');
    // A code without the suffix, or with an issue or language group lacking a value, has none:
    // null is returned.
    if (underscoreIndex == -1) {
      return null;
    }
    String[] mainParts = dmc.substring(underscoreIndex + 1).split("_");
    if (mainParts.length < 2) {
      return null;
    }
    String[] issue = mainParts[0].split("-");
    String[] lang = mainParts[1].split("-");
    if (issue.length < 2 || lang.length < 2) {
      return null;
    }
    
    // The language is lower-cased and the country upper-cased with the root locale, so the result
    // does not depend on the default locale.
    return new IssueLang(issue[0], issue[1], lang[0].toLowerCase(Locale.ROOT), lang[1].toUpperCase(Locale.ROOT));
  }
  
  
  /**
   * Converts this DataModuleCode object to an XML fragment representation.
   *
   * @param addIssueLang A flag indicating whether to include the issue and language information in the XML fragment.
   * @return A String representation of the DataModuleCode object in XML format.
   */
  public String toDmRefFragment(boolean addIssueLang) {
    StringBuilder dmReference = new StringBuilder();
    
    // Start data reference
    dmReference.append("<dmRef>");
    // Values are inserted into attributes unescaped, so a quote or angle bracket in any field
    // yields malformed XML.
    dmReference.append("<dmRefIdent>");
    dmReference.append("<dmCode ");
    dmReference.append(attr("modelIdentCode", modelIdentCode));
    dmReference.append(attr("systemDiffCode", systemDiffCode));
    dmReference.append(attr("systemCode", systemCode));
    dmReference.append(attr("subSystemCode", subSystemCode));
    dmReference.append(attr("subSubSystemCode", subSubSystemCode));
    dmReference.append(attr("assyCode", assyCode));
    dmReference.append(attr("disassyCode", disassyCode));
    dmReference.append(attr("disassyCodeVariant", disassyCodeVariant));
    dmReference.append(attr("infoCode", infoCode));
    dmReference.append(attr("infoCodeVariant", infoCodeVariant));
    dmReference.append(attr("itemLocationCode", itemLocationCode));
    // The learn code and learn event code are optional and written only when the code has them.
    if (learnCode != null && !learnCode.isEmpty()) {
      dmReference.append(attr("learnCode", learnCode));
    }
    if (learnEventCode != null && !learnEventCode.isEmpty()) {
      dmReference.append(attr("learnEventCode", learnEventCode));
    }
    dmReference.append("/>");
    
    // Add issue info and language info, if needed
    if (addIssueLang) {
      // Issue and language elements are written only on request; otherwise the reference names no
      // particular issue or language.
      dmReference.append("<issueInfo " + attr("issueNumber", issueNumber) + attr("inWork", inWork) + "/>");
      dmReference.append("<language " + attr("languageIsoCode", languageIsoCode) + attr("countryIsoCode", countryIsoCode) + "/>");
    }
    
    // Close data reference
    dmReference.append("</dmRefIdent>");
    dmReference.append("</dmRef>");
    
    return dmReference.toString();
  }

  
  /**
   * Constructs an attribute string with the given name and value.
   *
   * @param name  The name of the attribute.
   * @param value The value of the attribute.
   * @return A string representation of the attribute in the format "name=\"value\" ".
   */
  private static String attr(String name, String value) {
    // Each attribute ends with a trailing space, so consecutive calls can be concatenated
    // directly.
    return name + "=\"" + value + "\" ";
  }


  /**
   * Checks whether a given element is allowed to have a reference to a data module.
   *
   * @param parentElementName   name of the parent element to be checked.
   * @return        True if the reference to a data module is allowed for a given element.
   */
  public static boolean isAllowedParentElement(String parentElementName) {
    return parentElementName != null && ALLOWED_PARENT_ELEMENTS.contains(parentElementName);
  }
  
  private static record Pair(String left, String right) {}
  
  private static record IssueLang(String issueNumber,
                                    String inWork,
                                    String language,
                                    String country) {}
}
