package ro.dalvetec.ecss.extensions.api.webapp.plugin;

import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletConfig;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletException;

/**
 * A servlet contributed by a plugin (standalone form): started with the configuration of the web
 * application, served under its path.
 */
public abstract class ServletPluginExtension {

  private ServletConfig servletConfig;

  /**
   * Starts the extension with the web application's configuration.
   */
  public void init(ServletConfig config) throws ServletException {
    // The configuration is stored before init() runs, so an override of init() can already call
    // getServletConfig.
    this.servletConfig = config;
    init();
  }

  /**
   * Called once the configuration is set; override to start the extension.
   */
  public void init() throws ServletException {
    // Nothing to start by default.
  }

  /**
   * null until init(ServletConfig) has been called.
   */
  public ServletConfig getServletConfig() {
    return servletConfig;
  }

  /**
   * @return The path the servlet is mapped to.
   */
  public abstract String getPath();

  /**
   * @return <code>true</code> if only an administrator may call the servlet.
   */
  public boolean requiresAuthorization() {
    // By default any caller may use the servlet, not only an administrator.
    return false;
  }
}
