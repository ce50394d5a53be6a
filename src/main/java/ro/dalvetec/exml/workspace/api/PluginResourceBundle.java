package ro.dalvetec.exml.workspace.api;

/**
 * Translated messages of the host program.
 */
public interface PluginResourceBundle {

  /**
   * @param key The message key.
   * @return The message for the key in the current language.
   */
  String getMessage(String key);
}
