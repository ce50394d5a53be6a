package ro.dalvetec.exml.editor.validate;

/**
 * One document of a validation scenario with the engine that checks it.
 */
public class ValidationUnit {

  private final String url;
  private final ValidationEngine engine;
  private final ValidationUnitType type;
  private final Boolean automatic;

  /**
   * @param url The document to check.
   * @param engine The engine.
   * @param engineVersion The engine version.
   * @param extensions Engine extensions, or null.
   * @param type The kind of document.
   * @param automatic Whether the unit runs in automatic validation; null means yes.
   */
  public ValidationUnit(String url, ValidationEngine engine, String engineVersion,
      Object extensions, ValidationUnitType type, Boolean automatic) {
    this.url = url;
    this.engine = engine;
    this.type = type;
    this.automatic = automatic;
  }

  public String getUrl() {
    return url;
  }

  public boolean allowAutomaticValidation() {
    // Only Boolean.FALSE keeps the unit out of automatic validation; null counts as allowed.
    return automatic == null || automatic;
  }

  public ValidationEngine getValidationEngine() {
    return engine;
  }
}
