package ro.dalvetec.exml;

/**
 * Gives the text shown to the user for a message key. The files call the same lookup under three
 * names, so all three are here.
 */
public interface Translator {

  /**
   * @param key The message key.
   * @return The message text.
   */
  String getMessage(String key);

  /**
   * @param key The message key.
   * @return The message text.
   */
  default String translate(String key) {
    return getMessage(key);
  }

  /**
   * @param key The message key.
   * @return The message text.
   */
  default String getTranslation(String key) {
    return getMessage(key);
  }
}
