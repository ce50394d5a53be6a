package ro.dalvetec.servlet.files;

import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;

/**
 * An upload was refused; its message is the application's message for the key it is given.
 */
public class UploadException extends Exception {

  public UploadException(String messageKey) {
    // The key is looked up in the workspace resource bundle when the exception is built, so
    // getMessage returns the looked-up text.
    super(((WebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace()).getResourceBundle().getMessage(messageKey));
  }
}
