package ro.dalvetec.ecss.webapp.auth;

/**
 * A user signed in through an application authentication provider.
 */
public interface ApplicationUser {

  /**
   * @return The user id.
   */
  String getId();
}
