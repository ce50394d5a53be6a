package ro.dalvetec.ecss.extensions.api.webapp.access;

import ro.dalvetec.ecss.webapp.auth.ApplicationAuthenticationManager;

/**
 * Parts of the web application workspace used only by the application itself.
 */
public interface InternalWebappPluginWorkspace extends WebappPluginWorkspace {

  /**
   * @return The application authentication manager.
   */
  ApplicationAuthenticationManager getApplicationAuthenticationManager();
}
