package ro.dalvetec.servlet.admin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.webapp.auth.ApplicationAuthenticationProvider;

/**
 * Finds the application authentication provider chosen by the administrator among the installed
 * ones. The choice is saved from the options form in a file of the data folder; before anything is
 * saved, the setting <code>webapp.app-auth</code> (the provider name) holds it. Application
 * authentication is enabled only when the chosen provider is installed.
 */
public class ApplicationAuthenticationProviderManager {

  private static final Logger log = LoggerFactory.getLogger(ApplicationAuthenticationProviderManager.class);

  /**
   * The setting that names the active provider before a choice is saved.
   */
  public static final String ACTIVE_PROVIDER_SETTING = "webapp.app-auth";

  /**
   * The file of the data folder where the administrator's options are saved.
   */
  static final String OPTIONS_FILE_NAME = "options.properties";

  private static File optionsFile;

  /**
   * The saved provider name, empty for disabled, or <code>null</code> when nothing is saved.
   */
  private static volatile String savedChoice;

  private ApplicationAuthenticationProviderManager() {
  }

  /**
   * Reads the choice saved in the data folder.
   *
   * @param dataDir The data folder.
   */
  public static void setDataDir(File dataDir) {
    optionsFile = new File(dataDir, OPTIONS_FILE_NAME);
    // Cleared first, so a missing or unreadable file leaves nothing saved and the setting applies
    // again.
    savedChoice = null;
    if (optionsFile.exists()) {
      Properties options = new Properties();
      try (InputStream in = new FileInputStream(optionsFile)) {
        options.load(in);
        // A file without the key still counts as a saved choice: the empty value means disabled,
        // and the setting is then ignored.
        savedChoice = options.getProperty(ApplicationAuthenticationOptionRenderer.SELECT_NAME, "");
      } catch (IOException e) {
        log.error("Cannot read the options file " + optionsFile, e);
      }
    }
  }

  /**
   * Saves the administrator's choice.
   *
   * @param providerName The provider name, empty for disabled.
   */
  static void saveChosenProvider(String providerName) throws IOException {
    Properties options = new Properties();
    options.setProperty(ApplicationAuthenticationOptionRenderer.SELECT_NAME, providerName);
    try (OutputStream out = new FileOutputStream(optionsFile)) {
      options.store(out, null);
    }
    // Updated only after the file is written; if writing throws, the choice in memory stays as it
    // was.
    savedChoice = providerName;
  }

  /**
   * @return The chosen provider name, or <code>null</code> when application authentication is
   * disabled.
   */
  static String getChosenProviderName() {
    // Any saved value wins over the setting, even an empty one. For example, saved "" with the
    // setting "x" gives disabled.
    String chosen = savedChoice != null ? savedChoice : System.getProperty(ACTIVE_PROVIDER_SETTING);
    return chosen == null || chosen.isEmpty() ? null : chosen;
  }

  /**
   * @return The installed providers.
   */
  static List<ApplicationAuthenticationProvider> getInstalledProviders() {
    List<ApplicationAuthenticationProvider> providers = new ArrayList<>();
    // A new loader on each call, using the thread context class loader, so the list reflects the
    // providers visible now.
    ServiceLoader.load(ApplicationAuthenticationProvider.class).forEach(providers::add);
    return providers;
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
    String chosen = getChosenProviderName();
    if (chosen == null) {
      return Optional.empty();
    }
    // When two installed providers have the same name, the first one the loader finds is used.
    return getInstalledProviders().stream().filter(provider -> chosen.equals(provider.getName())).findFirst();
  }
}
