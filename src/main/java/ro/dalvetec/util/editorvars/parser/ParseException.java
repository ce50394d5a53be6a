package ro.dalvetec.util.editorvars.parser;

/**
 * An editor variables expression that is not well formed.
 */
public class ParseException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * @param message What is wrong and where.
   */
  public ParseException(String message) {
    // The message alone carries the offset and the text; there is no position field.
    super(message);
  }
}
