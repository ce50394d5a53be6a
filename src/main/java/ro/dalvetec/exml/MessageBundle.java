package ro.dalvetec.exml;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages shown to the user, by key.
 */
public class MessageBundle {

  private final ResourceBundle bundle;

  public MessageBundle(ResourceBundle bundle) {
    this.bundle = bundle;
  }

  /**
   * @return The message; the key itself when the bundle has no such message.
   */
  public String getString(String key) {
    // A gap in the bundle shows the key instead of failing the caller.
    try {
      return bundle.getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }
}
