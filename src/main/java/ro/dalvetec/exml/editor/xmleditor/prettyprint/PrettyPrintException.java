package ro.dalvetec.exml.editor.xmleditor.prettyprint;

/**
 * Content that could not be formatted (it is not well-formed).
 */
public class PrettyPrintException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Keeps the underlying failure as the cause, for reporting.
   */
  public PrettyPrintException(String message, Throwable cause) {
    super(message, cause);
  }
}
