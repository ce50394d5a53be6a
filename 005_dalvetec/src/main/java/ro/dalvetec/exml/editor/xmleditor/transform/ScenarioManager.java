package ro.dalvetec.exml.editor.xmleditor.transform;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The transformation scenarios associated with documents.
 */
public class ScenarioManager {

  private static final ScenarioManager instance = new ScenarioManager();

  private final Map<String, Scenario> byUrl = new ConcurrentHashMap<String, Scenario>();

  public static ScenarioManager getInstance() {
    return instance;
  }

  /** @return The scenario associated with the document, or null. */
  public Object getScenario(URL url) {
    return byUrl.get(url.toString());
  }
}
