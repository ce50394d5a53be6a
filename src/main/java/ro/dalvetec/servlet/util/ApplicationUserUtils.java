package ro.dalvetec.servlet.util;

import ro.dalvetec.ecss.extensions.api.webapp.access.InternalWebappPluginWorkspace;
import ro.dalvetec.ecss.webapp.auth.ApplicationUser;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;

/**
 * The user signed in through application authentication.
 */
public class ApplicationUserUtils {

  /**
   * Holds static helpers only.
   */
  private ApplicationUserUtils() {
  }

  /**
   * @param contextId The internal session id.
   * @return The id of the user signed in on that session, or <code>null</code>.
   */
  public static String getAuthenticatedUserName(String contextId) {
    // The cast requires the running workspace to be an InternalWebappPluginWorkspace. When no user
    // is stored for the context id, the Optional is empty and the result is null.
    InternalWebappPluginWorkspace workspace = (InternalWebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace();
    return workspace.getApplicationAuthenticationManager().getApplicationUserStore()
        .getApplicationUser(contextId).map(ApplicationUser::getId).orElse(null);
  }
}
