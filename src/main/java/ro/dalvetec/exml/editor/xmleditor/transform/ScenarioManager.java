package ro.dalvetec.exml.editor.xmleditor.transform;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The transformation scenarios associated with documents.
 */
public class ScenarioManager {

  private static final ScenarioManager instance = new ScenarioManager();

  /**
   * Keyed by the URL's string form, so URL.equals, which may resolve host names, is never used.
   */
  private final Map<String, Scenario> byUrl = new ConcurrentHashMap<String, Scenario>();

  public static ScenarioManager getInstance() {
    return instance;
  }

  /** Associates a scenario with a document (null removes it). */
  public void setScenario(URL url, Scenario scenario) {
    // ConcurrentHashMap rejects null values, so null means removal.
    if (scenario == null) {
      byUrl.remove(url.toString());
    } else {
      byUrl.put(url.toString(), scenario);
    }
  }

  /** @return The scenario associated with the document, or null. */
  public Object getScenario(URL url) {
    return byUrl.get(url.toString());
  }
}
