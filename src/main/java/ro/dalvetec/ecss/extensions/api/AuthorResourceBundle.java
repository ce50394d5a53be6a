package ro.dalvetec.ecss.extensions.api;

/** Translated messages of a framework. */
public interface AuthorResourceBundle {
  /**
   * Looks up one key; composeMessage below works on a whole text that holds keys.
   */
  String getMessage(String key);
  /** @return The text with each message key it holds replaced by its message. */
  String composeMessage(String text);
}
