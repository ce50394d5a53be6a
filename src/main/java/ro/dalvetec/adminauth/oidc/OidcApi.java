package ro.dalvetec.adminauth.oidc;

import com.github.scribejava.core.builder.api.DefaultApi20;

/**
 * An OpenID Connect provider for the administrators' sign-in, configured as a bean in
 * <code>WEB-INF/shiro.ini</code>: client id and secret, the provider's endpoints and its name.
 */
public class OidcApi extends DefaultApi20 {

  /**
   * Each field is set from the configuration through its setter; any field left unset stays null.
   */
  private String clientId;
  private String clientSecret;
  private String providerName;
  private String authorizationBaseUrl;
  private String accessTokenEndpoint;
  private String userInfoEndpoint;

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }

  public String getProviderName() {
    return providerName;
  }

  public void setProviderName(String providerName) {
    this.providerName = providerName;
  }

  /**
   * These two overrides give the provider's endpoints to ScribeJava when the OAuth service is
   * built.
   */
  @Override
  public String getAuthorizationBaseUrl() {
    return authorizationBaseUrl;
  }

  public void setAuthorizationBaseUrl(String authorizationBaseUrl) {
    this.authorizationBaseUrl = authorizationBaseUrl;
  }

  @Override
  public String getAccessTokenEndpoint() {
    return accessTokenEndpoint;
  }

  public void setAccessTokenEndpoint(String accessTokenEndpoint) {
    this.accessTokenEndpoint = accessTokenEndpoint;
  }

  /**
   * This is not part of DefaultApi20; the service calls this endpoint itself, with the access
   * token as a bearer header.
   */
  public String getUserInfoEndpoint() {
    return userInfoEndpoint;
  }

  public void setUserInfoEndpoint(String userInfoEndpoint) {
    this.userInfoEndpoint = userInfoEndpoint;
  }
}
