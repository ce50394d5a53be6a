package com.valtevik.webapp.ce.impl;

import java.io.Serializable;
import java.util.Objects;

/** The value of an attribute in the shared model. */
public class AttributeValue implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String value;

  public AttributeValue(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    // Equal when the strings are equal, with null equal to null; hashCode below follows the same
    // rule.
    return o instanceof AttributeValue && Objects.equals(value, ((AttributeValue) o).value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(value);
  }

  @Override
  public String toString() {
    // Returns the raw string, which may be null.
    return value;
  }
}
