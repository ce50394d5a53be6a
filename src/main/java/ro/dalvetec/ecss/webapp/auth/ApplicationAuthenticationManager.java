package ro.dalvetec.ecss.webapp.auth;

/**
 * Holds the users signed in through application authentication.
 */
public class ApplicationAuthenticationManager {

  /**
   * The store is created once with the manager and never replaced, so all callers share its users.
   */
  private final ApplicationUserStore applicationUserStore = new ApplicationUserStore();

  /**
   * @return The store of the signed-in users.
   */
  public ApplicationUserStore getApplicationUserStore() {
    return applicationUserStore;
  }
}
