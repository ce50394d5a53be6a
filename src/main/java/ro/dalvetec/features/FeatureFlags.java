package ro.dalvetec.features;

import ro.dalvetec.exml.options.OptionsManager;

/**
 * The features turned on or off for this installation.
 */
public class FeatureFlags {

  /** @return The option "feature.print.enabled". */
  public static boolean isPrintEnabled() {
    // The option is read on every call; nothing is cached here.
    return OptionsManager.getInstance().getBoolean("feature.print.enabled");
  }
}
