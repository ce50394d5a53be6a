package ro.dalvetec.ecss.extensions.s1000d.modules;

import java.net.URL;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import ro.dalvetec.ecss.extensions.s1000d.resources.S1000DUtil;

/**
 * Publication module code representation.
 *
 * @param modelIdentCode        Model identification code.
 * @param issuingAuthority      Issuing authority.
 * @param publicationNumber     Publication code.
 * @param volumeNumber          Volume number.
 * @param issueNumber           Issue number.
 * @param inWork                Issue-in-work.
 * @param languageIsoCode       Language ISO code.
 * @param countryIsoCode        Country ISO code.
 */
public record PublicationModuleCode(String modelIdentCode,
						     String issuingAuthority,
						     String publicationNumber,
						     String volumeNumber,
						     String issueNumber,
						     String inWork,
						     String languageIsoCode,
						     String countryIsoCode) {
  /**
   * PM root element.
   */
  public static final String PM_ROOT_ELEMENT = "pm";
  
  /**
   * The element name for the reference to publication module object.
   */
  public static final String PM_REF_ELEMENT_NAME =
      "pmRef";
  /**
   * Allowed parent elements for a publication module reference. Currently, 
   * reference to publication module is allowed in all these parent elements. If this 
   * changes, then the isAllowedParentElement() method will handle it.
   */
  public static final Set<String> ALLOWED_PARENT_ELEMENTS =
      Set.of("emphasis", "changeInline", "para", "title", "termTitle",
        "definitionTitle","listItemTerm", "refs", "notePara", 
        "attentionListItemPara", "captionText", "simpleRefPara", 
        "sourceDocRef", "reasonForAmendment", "brDecisionPointText", 
        "warningAndCautionPara", "reqCondPm", "reqTechInfo", "pmRefGroup",
        "dmlEntry", "tocEntry", "frontMatterPmEntry", "rqmtSource", "pmEntry");
 

  /**
   * Check if the URL is file with publication module element as root element.
   *
   * @param fileURL The file URL of the file to check.
   * @return        True if the file is a publication module, false otherwise.
   */
  
  public static boolean isCodeCandidate(URL fileURL) {
    return S1000DUtil.isS1000DFile(fileURL, PM_ROOT_ELEMENT);
  }
  

  /**
   * Parses the given code string into a PublicationModuleCode object.
   *
   * @param code The code string to parse.
   * @return An Optional containing the parsed PublicationModuleCode object, or an empty Optional if the code is invalid.
   */
  public static Optional<PublicationModuleCode> parse(String code) {
    Optional<PublicationModuleCode> result = Optional.empty();
    // Codes of four characters or fewer are rejected; otherwise the first four characters are
    // dropped without checking them.
    if (code != null && code.length() > 4) {
      code = code.substring(4);
      
      // The code must have at least three underscore-separated groups: module code, issue and
      // language; extra groups are ignored.
      String[] parts = code.split("_");
      if (parts.length >= 3) {
        String[] pm = parts[0].split("-");
        String[] lang = parts[2].split("-");
        String[] issue = parts[1].split("-");
        // The module code must have exactly four hyphen-separated fields; issue and language need
        // at least two each, so malformed input gives an empty result instead of an exception.
        if (pm.length == 4
            && issue.length >= 2
            && lang.length >= 2) {
          String language = lang[0].toLowerCase(Locale.ROOT);
          String country = lang[1].toUpperCase(Locale.ROOT);
          result = Optional.of(new PublicationModuleCode(pm[0], pm[1], pm[2], pm[3],
                issue[0], issue[1],
                language, country));
        }
      }
    }
    return result;
  }
  
  /**
   * Generates a PmRefFragment based on the current PublicationModuleCode object.
   *
   * @return A String representation of the PmRefFragment.
   */
  public String toPmRefFragment() {
    // Values are written unescaped, like the data module reference, so the fields must not contain
    // XML special characters.
    return "<pmRef><pmRefIdent><pmCode\n "
          + attr("modelIdentCode", modelIdentCode)
          + attr("pmIssuer", issuingAuthority)
          + attr("pmNumber", publicationNumber)
          + attr("pmVolume", volumeNumber)
          + "/><issueInfo " + attr("issueNumber", issueNumber) + attr("inWork", inWork) 
          + "/><language " + attr("countryIsoCode", countryIsoCode) + attr("languageIsoCode", languageIsoCode)
          + "/></pmRefIdent></pmRef>";
  }

  
  private static String attr(String name, String value) {
    return  name + "=\"" + value + "\" ";
  }
  
  /**
   * Checks whether a given element is allowed to have a reference to a publication module.
   *
   * @param parentElementName The name of the parent element to be checked.
   * @return True if the reference to a publication module is allowed for the given element, false otherwise.
   */
  public static boolean isAllowedParentElement(String parentElementName){
    return parentElementName != null && ALLOWED_PARENT_ELEMENTS.contains(parentElementName);
    
  }

}
