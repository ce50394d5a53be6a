package ro.dalvetec.exml.options;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The editor options. Defaults come from {@code options.properties} beside this class; a Java
 * system property of the same name overrides a default.
 */
public class OptionsManager {

  private static OptionsManager instance;

  private final Properties defaults = new Properties();

  private OptionsManager() {
    // A missing resource leaves the defaults empty; one that cannot be read stops construction.
    try (InputStream in = OptionsManager.class.getResourceAsStream("options.properties")) {
      if (in != null) {
        defaults.load(in);
      }
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read the default options", e);
    }
  }

  /**
   * @return The options manager.
   */
  public static synchronized OptionsManager getInstance() {
    // Created on first use under the class lock, so the defaults are read only once.
    if (instance == null) {
      instance = new OptionsManager();
    }
    return instance;
  }

  /**
   * @param key The option name.
   * @return The option value, or null when the option is not set.
   */
  public String getString(String key) {
    // System properties come first, so -Dkey=value overrides the file.
    String value = System.getProperty(key);
    if (value == null) {
      value = defaults.getProperty(key);
    }
    if (value != null) {
      // Stored values are escaped the way properties files escape them, so "\n" is a line break.
      value = value.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t");
    }
    return value;
  }

  public boolean getBoolean(String key) {
    // An unset option, or any value but "true" in any case, gives false.
    return Boolean.parseBoolean(getString(key));
  }

  public int getInteger(String key) {
    String value = getString(key);
    // An unset option gives 0; a value that is not a number throws NumberFormatException.
    return value == null ? 0 : Integer.parseInt(value.trim());
  }
}
