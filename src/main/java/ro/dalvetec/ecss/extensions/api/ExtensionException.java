package ro.dalvetec.ecss.extensions.api;

/** An extension class could not be loaded or created. */
public class ExtensionException extends Exception {
  private static final long serialVersionUID = 1L;
  public ExtensionException(String message) { super(message); }
  /**
   * ExtensionLoader uses this form to keep the reflective or class path error as the cause.
   */
  public ExtensionException(String message, Throwable cause) { super(message, cause); }
}
