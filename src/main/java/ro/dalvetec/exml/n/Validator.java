package ro.dalvetec.exml.n;

import ro.dalvetec.content.ContentReader;

/**
 * Checks a document.
 */
public interface Validator {

  /** Only well-formedness is checked. */
  int WELLFORMED = 1;
  /** The document is validated against its schema. */
  int VALIDATION = 2;
  /** The document is checked for errors (validated). */
  int ERRORS_CHECK = 3;

  /**
   * @param systemId The document's location.
   * @param content The document's content, or null to read it from the location.
   * @param validationMode WELLFORMED, VALIDATION or ERRORS_CHECK.
   * @param level 0 for automatic, 1 for a validation the user asked for.
   * @return The messages.
   */
  ValidationResult validate(String systemId, ContentReader content, int validationMode, int level);

  /**
   * SchemaValidator always answers false.
   */
  boolean isDisabled();
}
