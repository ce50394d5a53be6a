package ro.dalvetec.adminauth.oidc;

import org.apache.shiro.authc.AuthenticationToken;

/**
 * The proof of an OpenID Connect sign-in: the user and the access token the provider gave.
 */
public class OidcToken implements AuthenticationToken {

  private static final long serialVersionUID = 1L;

  private final OidcPrincipal principal;
  private final String accessToken;
  /**
   * Null for every token this package builds, since the service passes no ID token.
   */
  private final String idToken;

  /**
   * @param principal The user.
   * @param accessToken The access token.
   * @param idToken The ID token, or <code>null</code> if it was not kept.
   */
  public OidcToken(OidcPrincipal principal, String accessToken, String idToken) {
    this.principal = principal;
    this.accessToken = accessToken;
    this.idToken = idToken;
  }

  @Override
  public Object getPrincipal() {
    return principal;
  }

  @Override
  public Object getCredentials() {
    // The access token is the credential; the realm stores it in the account as it is.
    return accessToken;
  }

  public String getIdToken() {
    return idToken;
  }
}
