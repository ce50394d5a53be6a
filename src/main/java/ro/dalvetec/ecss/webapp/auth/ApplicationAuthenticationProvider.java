package ro.dalvetec.ecss.webapp.auth;

import ro.dalvetec.ecss.extensions.api.webapp.plugin.UserContext;

/**
 * A way for end users to sign in to the application (installed as a service, see
 * {@link java.util.ServiceLoader}).
 */
public interface ApplicationAuthenticationProvider {

  /**
   * @return The unique name of the provider.
   */
  String getName();

  /**
   * @return The name shown to the administrator.
   */
  String getDisplayName();

  /**
   * Tries to sign in the user of the request without sending the browser anywhere. On success the
   * provider adds the user to the {@link ApplicationUserStore}.
   *
   * @param userContext The request headers and session.
   * @param pathWithQuery The requested path with its query.
   * @return <code>true</code> if a user was signed in.
   */
  boolean authenticateWithoutRedirect(UserContext userContext, String pathWithQuery);

  /**
   * @return The path of the provider's icon.
   */
  String getIcon();

  /**
   * @return The path the sign-in service calls back.
   */
  String getCallbackPath();
}
