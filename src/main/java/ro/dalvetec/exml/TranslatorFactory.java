package ro.dalvetec.exml;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the translator backed by the message bundle {@code ro/dalvetec/exml/messages}.
 */
public class TranslatorFactory {

  private static Translator translator;

  /**
   * @return The translator. A key missing from the bundle is shown as the key itself.
   */
  public static synchronized Translator getTranslator() {
    if (translator == null) {
      // The bundle is looked up only once. If it is missing, this throws and translator stays
      // null, so the next call tries again.
      final ResourceBundle bundle = ResourceBundle.getBundle("ro.dalvetec.exml.messages");
      translator = key -> {
        try {
          return bundle.getString(key);
        } catch (MissingResourceException e) {
          return key;
        }
      };
    }
    return translator;
  }
}
