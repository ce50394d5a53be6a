package ro.dalvetec.ecss.extensions.api.node;

import java.util.Objects;

/** The value of an attribute: the normalized value, the raw value as written, and whether it was specified in the document. */
public class AttrValue {
  private final String value;
  private final String rawValue;
  private final boolean specified;
  /**
   * A value given this way counts as specified, with the raw value equal to the normalized one.
   */
  public AttrValue(String value) { this(value, value, true); }
  public AttrValue(String normalizedValue, String rawValue, boolean specified) {
    this.value = normalizedValue;
    this.rawValue = rawValue;
    this.specified = specified;
  }
  public String getValue() { return value; }
  public String getRawValue() { return rawValue; }
  public boolean isSpecified() { return specified; }
  @Override
  public boolean equals(Object o) {
    return o instanceof AttrValue && Objects.equals(value, ((AttrValue) o).value)
        && Objects.equals(rawValue, ((AttrValue) o).rawValue) && specified == ((AttrValue) o).specified;
  }
  @Override
  public int hashCode() { return Objects.hashCode(value); }
  @Override
  public String toString() { return value; }
}
