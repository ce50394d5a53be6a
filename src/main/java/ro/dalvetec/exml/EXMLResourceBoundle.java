package ro.dalvetec.exml;

import java.util.ResourceBundle;

/**
 * Gives the message bundle of the editor ({@code ro/dalvetec/exml/EXMLResourceBoundle.properties}).
 */
public class EXMLResourceBoundle {

  private static MessageBundle instance;

  /**
   * The bundle is built once, under the class lock. A missing bundle leaves instance null, so
   * every call throws MissingResourceException again.
   */
  public static synchronized MessageBundle getResourceBundleInstance() {
    if (instance == null) {
      instance = new MessageBundle(ResourceBundle.getBundle("ro.dalvetec.exml.EXMLResourceBoundle"));
    }
    return instance;
  }
}
