package ro.dalvetec.xsd.editing.model;

/**
 * One value of a value model.
 */
public class ValueItem {

  private final Object value;

  public ValueItem(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public String toString() {
    // A null value gives the text "null".
    return String.valueOf(value);
  }
}
