package ro.dalvetec.ecss.webapp.plugin;

import java.util.Enumeration;

import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletRequest;

/**
 * Hands servlet requests to plugins.
 */
public class WebappPluginsServletDispatcher {

  private WebappPluginsServletDispatcher() {
  }

  /**
   * @param request A servlet request.
   * @return The same request as plugins see it.
   */
  public static HttpServletRequest convertHttpServletRequestJavaxToOxy(javax.servlet.http.HttpServletRequest request) {
    // Only the header methods are forwarded. Each call reads the servlet request at that moment;
    // no headers are copied.
    return new HttpServletRequest() {
      @Override
      public Enumeration<String> getHeaderNames() {
        return request.getHeaderNames();
      }

      @Override
      public Enumeration<String> getHeaders(String name) {
        return request.getHeaders(name);
      }
    };
  }
}
