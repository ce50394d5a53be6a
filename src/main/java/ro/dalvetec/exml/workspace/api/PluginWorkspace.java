package ro.dalvetec.exml.workspace.api;

import ro.dalvetec.exml.workspace.api.images.ImageUtilities;

/**
 * The workspace that plugins and the application code reach through {@link PluginWorkspaceProvider}.
 * The host program hands its implementation to the provider when it starts.
 */
public interface PluginWorkspace {

  /**
   * @return The host's main window, the parent of the dialogs that plugins open.
   */
  Object getParentFrame();

  /**
   * Shows an error to the user.
   *
   * @param message The message.
   */
  void showErrorMessage(String message);

  /**
   * @return The host's image utilities.
   */
  ImageUtilities getImageUtilities();
}
