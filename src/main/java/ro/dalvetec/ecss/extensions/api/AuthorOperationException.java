package ro.dalvetec.ecss.extensions.api;

/** Thrown when an Author operation or a controller call cannot be carried out. */
public class AuthorOperationException extends Exception {
  private static final long serialVersionUID = 1L;
  public AuthorOperationException(String message) { super(message); }
  /**
   * Keeps the cause, so the underlying failure shows in the stack trace.
   */
  public AuthorOperationException(String message, Throwable cause) { super(message, cause); }
}
