package ro.dalvetec.adminauth.oidc;

import java.io.Serializable;

/**
 * An administrator signed in with OpenID Connect.
 */
public class OidcPrincipal implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String sub;
  private final String email;
  private final String name;

  public OidcPrincipal(String sub, String email, String name) {
    this.sub = sub;
    this.email = email;
    this.name = name;
  }

  public String getSub() {
    return sub;
  }

  public String getEmail() {
    return email;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    // Gives the display name, which is the email when no name was given, and may be null.
    return name;
  }
}
