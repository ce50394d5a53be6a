package ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet;

/**
 * A plugin servlet could not start or serve.
 */
public class ServletException extends Exception {
  /**
   * Fixed so that the serialized form does not change with the class.
   */
  private static final long serialVersionUID = 1L;

  public ServletException(String message) {
    super(message);
  }

  public ServletException(String message, Throwable cause) {
    super(message, cause);
  }
}
