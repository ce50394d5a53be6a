package ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http;

/**
 * The HTTP response as plugins see it.
 */
public interface HttpServletResponse {

  /**
   * An HTTP status code, for example 404.
   */
  void setStatus(int status);

  void setHeader(String name, String value);
}
