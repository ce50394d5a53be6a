package ro.dalvetec.xml.generator;

import java.util.List;

/**
 * The values the user listed for an element.
 */
public class PossibleValues {

  private final List<String> values;

  public PossibleValues(List<String> values) {
    // Kept as given. When the list is null or empty, the schema value or a generated value is
    // used.
    this.values = values;
  }

  public List<String> getValues() {
    return values;
  }
}
