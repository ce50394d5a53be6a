/*
 * Immutable holder of a scenario's transformer name and type; both option lookups return null for
 * any argument, so callers must treat null as no options or extensions.
 */
package ro.dalvetec.exml.editor.xmleditor.transform;

/**
 * A transformation scenario.
 */
public class Scenario {

  private final String xslTransformer;
  private final String type;

  public Scenario(String xslTransformer, String type) {
    this.xslTransformer = xslTransformer;
    this.type = type;
  }

  public String getXslTransformer() {
    return xslTransformer;
  }

  public String getType() {
    return type;
  }

  public Object getAdvancedOptions(String transformer) {
    return null;
  }

  public Object getExtensions() {
    return null;
  }
}
