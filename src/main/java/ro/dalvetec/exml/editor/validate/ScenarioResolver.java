package ro.dalvetec.exml.editor.validate;

/**
 * Finds the validation engine that matches a transformation scenario's transformer.
 */
public class ScenarioResolver {

  /**
   * What a transformation scenario resolves to.
   */
  public static class ResolvedScenario {
    public String engineType;
    public String engineVersion;
    public boolean useExtensions;
    public Object advancedOptions;
  }

  /**
   * @return The engine named by the transformer, or null when it names none.
   */
  public static ResolvedScenario resolve(String xslTransformer, String type, String documentType) {
    if (xslTransformer == null || xslTransformer.isEmpty()) {
      return null;
    }
    ResolvedScenario resolved = new ResolvedScenario();
    // The transformer name itself becomes the engine type; engineVersion and advancedOptions stay
    // null.
    resolved.engineType = xslTransformer;
    resolved.useExtensions = true;
    return resolved;
  }
}
