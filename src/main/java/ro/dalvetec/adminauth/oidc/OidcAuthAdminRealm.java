/*
 * Shiro realm that only takes part in logins whose token is exactly an OidcToken, and gives every
 * such login the single role admin. Authentication turns the token's own principal and credentials
 * into an account, rejecting every other token type. Authorization gives the admin role again when
 * the stored principal is an OidcPrincipal. The OIDC API and web application URL are only held
 * through their getters and setters.
 */
package ro.dalvetec.adminauth.oidc;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAccount;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;

public class OidcAuthAdminRealm extends AuthorizingRealm {

  /**
   * The realm name.
   */
  public static final String REALM_NAME = "OidcAuthorizingRealm";
  
  /**
   * OIDC API. 
   */
  private OidcApi oidcApi;
  
  /**
   * The web-author webapp absolute url.
   */
  private String webAuthorUrl;
 
  @Override
  public boolean supports(AuthenticationToken token) {
    // A null token is reported as unsupported instead of failing.
    boolean supports = false;
    if (token != null) {
      // Exact class comparison, so a subclass of OidcToken is not supported by this realm.
      supports = token.getClass().equals(OidcToken.class);
    }
    return supports;
  }
  
  @Override
  protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
    Object availablePrincipal = getAvailablePrincipal(principals);
    
    // Exact class match: any other principal type yields null, so this realm adds no roles for it.
    if (availablePrincipal.getClass().equals(OidcPrincipal.class)) {
      OidcPrincipal oidcPrincipal = (OidcPrincipal) availablePrincipal;
      // Credentials are null because this account only carries the principal and its role for
      // authorization.
      SimpleAccount accountInfo = new SimpleAccount(oidcPrincipal, null, REALM_NAME);
      accountInfo.addRole("admin");
      
      return accountInfo;
    }
    return null;
  }

  @Override
  protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token)
      throws AuthenticationException {
    // Other token types raise AuthenticationException instead of returning null.
    if (token.getClass().equals(OidcToken.class)) {
      OidcToken oidcToken= (OidcToken) token;
      SimpleAccount accountInfo = new SimpleAccount(oidcToken.getPrincipal(), 
          oidcToken.getCredentials(), REALM_NAME);
      // Same role as in doGetAuthorizationInfo, so an OIDC login is an admin from the moment it
      // authenticates.
      accountInfo.addRole("admin");
      return accountInfo;
    } 
    throw new AuthenticationException("Invalid token type.");
  }

  /**
   * @return The OIDC API.
   */
  public OidcApi getOidcApi() {
    return oidcApi;
  }

  /**
   * @param oidcApi Sets the OIDC API.
   */
  public void setOidcApi(OidcApi oidcApi) {
    this.oidcApi = oidcApi;
  }

  /**
   * @return The url of the web application.
   */
  public String getWebAuthorUrl() {
    return webAuthorUrl;
  }

  /**
   * @param webAuthorUrl Set the URL of the web-author web application.
   */
  public void setWebAuthorUrl(String webAuthorUrl) {
    this.webAuthorUrl = webAuthorUrl;
  }
 
}
