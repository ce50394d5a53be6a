/*
 * An immutable pair of a validation engine's type and version, both set once at construction.
 */
package ro.dalvetec.exml.editor.validate;

/**
 * A validation engine by type and version.
 */
public class ValidationEngine {

  private final String engineType;
  private final String version;

  public ValidationEngine(String engineType, String version) {
    this.engineType = engineType;
    this.version = version;
  }

  public String getEngineType() {
    return engineType;
  }
}
