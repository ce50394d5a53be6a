/*
 * Holds the system ID, document type info and encoding read from a document when the context is
 * built, so later changes to the document do not change it. Only the schema association can be set
 * afterwards, and it stays null until setSchemaAssociation is called.
 */
package ro.dalvetec.ecss.component;

import ro.dalvetec.ecss.dom.DocumentImpl;

/** What a fragment of a document is serialized with: the document's system ID, prolog, encoding and schema. */
public class SerializationContext {
  private final String systemID;
  private final String documentTypeInfo;
  private final String encoding;
  private SchemaAssociation schemaAssociation;

  public SerializationContext(DocumentImpl document) {
    this.systemID = document.getSystemID();
    this.documentTypeInfo = document.getDocumentTypeInfo();
    this.encoding = document.getEncoding();
  }

  public String getSystemID() {
    return systemID;
  }

  public String getDocumentTypeInfo() {
    return documentTypeInfo;
  }

  public String getEncoding() {
    return encoding;
  }

  public SchemaAssociation getSchemaAssociation() {
    return schemaAssociation;
  }

  public void setSchemaAssociation(SchemaAssociation schemaAssociation) {
    this.schemaAssociation = schemaAssociation;
  }
}
