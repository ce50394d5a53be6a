/*
 * Holds a scenario's validation units and whether it is the default. The list is kept as passed,
 * not copied, so later changes by the caller show through getValidationUnits.
 */
package ro.dalvetec.exml.editor.validate;

import java.util.List;

/**
 * The units a document is validated through.
 */
public class ValidationScenario {

  private final List<ValidationUnit> units;
  private final boolean isDefault;

  public ValidationScenario(List<ValidationUnit> units, boolean isDefault) {
    this.units = units;
    this.isDefault = isDefault;
  }

  public List<ValidationUnit> getValidationUnits() {
    return units;
  }

  public boolean isDefault() {
    return isDefault;
  }
}
