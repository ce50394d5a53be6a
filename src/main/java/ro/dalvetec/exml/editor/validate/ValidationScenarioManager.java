package ro.dalvetec.exml.editor.validate;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The validation scenarios associated with documents.
 */
public class ValidationScenarioManager {

  private static final ValidationScenarioManager instance = new ValidationScenarioManager();

  /**
   * Keyed by the URL text, so keys never compare through URL.equals, which may resolve host names.
   */
  private final Map<String, ValidationScenario> byUrl = new ConcurrentHashMap<String, ValidationScenario>();

  public static ValidationScenarioManager getInstance() {
    return instance;
  }

  /** Associates a scenario with a document (null removes it). */
  public void setScenario(URL url, ValidationScenario scenario) {
    if (scenario == null) {
      byUrl.remove(url.toString());
    } else {
      byUrl.put(url.toString(), scenario);
    }
  }

  /**
   * @return The scenario associated with the document, or null.
   */
  public ValidationScenario getScenario(URL url, ValidationEditor editor) {
    // A null URL yields null here, while setScenario throws on it.
    return url == null ? null : byUrl.get(url.toString());
  }
}
