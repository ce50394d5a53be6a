package ro.dalvetec.ecss.component;

/** The schema a document is associated with (written as an xml-model processing instruction). */
public class SchemaAssociation {
  private final String href;
  /**
   * Whether the schema href refers to a compact syntax schema.
   */
  private final boolean compactSyntax;

  public SchemaAssociation(String href, boolean compactSyntax) {
    this.href = href;
    this.compactSyntax = compactSyntax;
  }

  public String getHref() {
    return href;
  }

  public boolean isCompactSyntax() {
    return compactSyntax;
  }
}
