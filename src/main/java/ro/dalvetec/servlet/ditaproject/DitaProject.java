package ro.dalvetec.servlet.ditaproject;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A DITA project: named contexts, each a main map and an optional DITAVAL filter.
 */
public class DitaProject {

  /**
   * One context of the project.
   */
  public static class Context {
    private final String id;
    private final String name;
    private final URL mapUrl;
    private final URL ditavalUrl;

    public Context(String id, String name, URL mapUrl, URL ditavalUrl) {
      this.id = id;
      this.name = name;
      this.mapUrl = mapUrl;
      this.ditavalUrl = ditavalUrl;
    }

    public String getId() {
      return id;
    }

    public String getName() {
      return name;
    }
  }

  /**
   * Contexts keep insertion order. A duplicate id replaces the earlier context but keeps its
   * original position.
   */
  private final Map<String, Context> contexts = new LinkedHashMap<>();

  public void addContext(Context context) {
    contexts.put(context.id, context);
  }

  public List<Context> getAllContexts() {
    // This returns a copy; changing the list does not change the project.
    return new ArrayList<>(contexts.values());
  }

  /**
   * @return The main map of the context, or <code>null</code> for an unknown context.
   */
  public URL getMapUrl(String contextId) {
    Context context = contexts.get(contextId);
    // A known context can still have a null map when the project file gave no href.
    return context == null ? null : context.mapUrl;
  }

  /**
   * @return The DITAVAL filter of the context, or <code>null</code>.
   */
  public URL getDitavalUrl(String contextId) {
    Context context = contexts.get(contextId);
    return context == null ? null : context.ditavalUrl;
  }
}
