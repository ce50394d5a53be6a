package ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet;

/**
 * The web application as a plugin servlet sees it.
 */
public interface ServletContext {

  /**
   * @return The value of the web application's attribute, or <code>null</code>.
   */
  Object getAttribute(String name);
}
