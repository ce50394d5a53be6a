/*
 * Describes one argument an operation takes: its name, a type code from the four constants, a
 * description and, optionally, the values allowed and a default; every field is fixed at
 * construction.
 */
package ro.dalvetec.ecss.extensions.api;

/** Describes an argument of an operation. */
public class ArgumentDescriptor {
  public static final int TYPE_STRING = 0;
  public static final int TYPE_XML_FRAGMENT = 1;
  public static final int TYPE_XPATH_EXPRESSION = 2;
  public static final int TYPE_CONSTANT_LIST = 3;
  private final String name;
  private final int type;
  private final String description;
  private final String[] allowedValues;
  private final String defaultValue;
  /**
   * The short form for arguments with no allowed-value list and no default: both are passed on as
   * null.
   */
  public ArgumentDescriptor(String name, int type, String description) {
    this(name, type, description, null, null);
  }
  public ArgumentDescriptor(String name, int type, String description, String[] allowedValues, String defaultValue) {
    this.name = name;
    this.type = type;
    this.description = description;
    this.allowedValues = allowedValues;
    this.defaultValue = defaultValue;
  }
  public String getName() { return name; }
  public int getType() { return type; }
  public String getDescription() { return description; }
  public String[] getAllowedValues() { return allowedValues; }
  public String getDefaultValue() { return defaultValue; }
}
