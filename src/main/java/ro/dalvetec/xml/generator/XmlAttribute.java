/*
 * Holds one attribute to write: its name, its namespace, a value already escaped for a
 * double-quoted attribute, and whether the schema requires it. Only the name can be changed after
 * construction.
 */
package ro.dalvetec.xml.generator;

/**
 * An attribute to write, its value already escaped.
 */
public class XmlAttribute {

  private String name;
  private final String namespace;
  private final String value;
  private final boolean required;

  public XmlAttribute(String name, String namespace, String value, boolean required) {
    this.name = name;
    this.namespace = namespace;
    this.value = value;
    this.required = required;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getValue() {
    return value;
  }

  public boolean isRequired() {
    return required;
  }
}
