/*
 * STAND-IN for an application sign-in service (end users' sign-in). The real services are outside
 * this project. This one is installed as the ApplicationAuthenticationProvider service and is used
 * once the administrator chooses "Stand-in sign-in" in the options form (/admin/options), or with
 * -Dwebapp.app-auth=stand-in. Its sign-in asks nothing: the sign-in page's redirect brings the
 * browser to the editor page with the callback query, and a request sent to the application at
 * 127.0.0.1 (or localhost) is then signed in as the user "user". It has no icon.
 */
package ro.dalvetec.stubs.appauth;

import ro.dalvetec.ecss.extensions.api.webapp.access.InternalWebappPluginWorkspace;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.UserContext;
import ro.dalvetec.ecss.webapp.auth.ApplicationAuthenticationProvider;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;

public class StandInApplicationAuthenticationProvider implements ApplicationAuthenticationProvider {

  private static final String CALLBACK_QUERY = "stand-in-sign-in";

  @Override
  public String getName() {
    return "stand-in";
  }

  @Override
  public String getDisplayName() {
    return "Stand-in sign-in";
  }

  @Override
  public boolean authenticateWithoutRedirect(UserContext userContext, String pathWithQuery) {
    String host = userContext.getHeaders().entrySet().stream().filter(h -> h.getKey().equalsIgnoreCase("Host"))
        .map(h -> h.getValue()).findFirst().orElse("");
    if (!pathWithQuery.endsWith("?" + CALLBACK_QUERY) || !host.matches("(127\\.0\\.0\\.1|localhost)(:\\d+)?")) {
      return false;
    }
    ((InternalWebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace())
        .getApplicationAuthenticationManager().getApplicationUserStore()
        .putApplicationUser(userContext.getSessionId(), () -> "user");
    return true;
  }

  @Override
  public String getIcon() {
    return null;
  }

  @Override
  public String getCallbackPath() {
    return "oxygen.html?" + CALLBACK_QUERY;
  }
}
