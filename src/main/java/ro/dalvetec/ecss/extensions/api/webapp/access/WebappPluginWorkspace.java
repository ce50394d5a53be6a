package ro.dalvetec.ecss.extensions.api.webapp.access;

import java.util.List;

import ro.dalvetec.ecss.extensions.api.webapp.SessionStore;
import ro.dalvetec.exml.workspace.api.PluginResourceBundle;
import ro.dalvetec.exml.workspace.api.PluginWorkspace;

/**
 * The workspace of the web application.
 */
public interface WebappPluginWorkspace extends PluginWorkspace {

  /**
   * @return The translated messages of the application.
   */
  PluginResourceBundle getResourceBundle();

  /**
   * @return The listeners told about the life cycle of editing sessions.
   */
  List<WebappEditingSessionLifecycleListener> getAllEditingSessionLifecycleListeners();

  /**
   * @return The listeners told about the life cycle of DITA map editing sessions.
   */
  List<WebappEditingSessionLifecycleListener> getAllDITAMapEditingSessionLifecycleListeners();

  /**
   * @return The per-session data of the plugins.
   */
  SessionStore getSessionStore();
}
