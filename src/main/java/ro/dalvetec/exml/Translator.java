package ro.dalvetec.exml;

/**
 * Gives the text shown to the user for a message key.
 */
public interface Translator {

  /**
   * @param key The message key.
   * @return The message text.
   */
  String getMessage(String key);
}
