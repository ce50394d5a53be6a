package ro.dalvetec.ecss.extensions.api;

/**
 * Translated messages for author extensions.
 */
public interface AuthorResourceBundle {
  /**
   * @param key The message key.
   * @return The message in the current language.
   */
  String getMessage(String key);
}
