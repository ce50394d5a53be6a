package ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet;

/**
 * The configuration a plugin servlet is started with.
 */
public interface ServletConfig {

  /**
   * Plugin servlets reach the web application's attributes through this context.
   */
  ServletContext getServletContext();
}
