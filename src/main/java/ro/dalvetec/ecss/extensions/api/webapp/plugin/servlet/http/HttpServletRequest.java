package ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http;

import java.util.Enumeration;

/**
 * The HTTP request as plugins see it.
 */
public interface HttpServletRequest {

  Enumeration<String> getHeaderNames();

  /**
   * A header can occur several times, so its values come as an enumeration.
   */
  Enumeration<String> getHeaders(String name);
}
