package ro.dalvetec.servlet.admin;

import java.util.Optional;
import java.util.ServiceLoader;

import ro.dalvetec.ecss.webapp.auth.ApplicationAuthenticationProvider;

/**
 * Finds the application authentication provider chosen by the administrator (setting
 * <code>webapp.app-auth</code>, the provider name) among the installed ones. Application
 * authentication is enabled only when that provider is installed.
 */
public class ApplicationAuthenticationProviderManager {

  /**
   * The setting that names the active provider.
   */
  public static final String ACTIVE_PROVIDER_SETTING = "webapp.app-auth";

  private ApplicationAuthenticationProviderManager() {
  }

  /**
   * @return <code>true</code> if an application authentication provider is active.
   */
  public static boolean isApplicationAuthenticationEnabled() {
    return getActiveAuthProvider().isPresent();
  }

  /**
   * @return The active provider, if one is chosen and installed.
   */
  public static Optional<ApplicationAuthenticationProvider> getActiveAuthProvider() {
    String chosen = System.getProperty(ACTIVE_PROVIDER_SETTING);
    if (chosen == null || chosen.isEmpty()) {
      return Optional.empty();
    }
    for (ApplicationAuthenticationProvider provider : ServiceLoader.load(ApplicationAuthenticationProvider.class)) {
      if (chosen.equals(provider.getName())) {
        return Optional.of(provider);
      }
    }
    return Optional.empty();
  }
}
