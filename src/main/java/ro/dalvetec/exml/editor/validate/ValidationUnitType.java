package ro.dalvetec.exml.editor.validate;

/**
 * The kind of document a validation unit checks.
 */
public enum ValidationUnitType {
  /** Known only from the document itself. */
  VALIDATION_TYPE_DETECTED_FROM_INPUT,
  XML,
  XSD;

  /**
   * @return XSD for a ".xsd" location, else detected from the input.
   */
  public static ValidationUnitType getValidationUnitTypeFromURL(String url) {
    // The suffix test ignores case, so "A.XSD" is XSD; a null URL is detected from input.
    return url != null && url.toLowerCase().endsWith(".xsd") ? XSD : VALIDATION_TYPE_DETECTED_FROM_INPUT;
  }

  /**
   * @return XSD for an XML Schema document type, else XML.
   */
  public static ValidationUnitType getValidationUnitType(String documentType) {
    // Any type containing "schema" in any case is XSD; null gives XML.
    return documentType != null && documentType.toLowerCase().contains("schema") ? XSD : XML;
  }
}
