/*
 * Holds the persisted document type detected for a document; DocumentTypeSelector reads its name
 * through getDocumentType.
 */
package ro.dalvetec.exml.editor;

import ro.dalvetec.exml.editor.persistance.DocumentTypePO;

/**
 * The document type detected for a document.
 */
public class DocumentTypeInfo {

  private final DocumentTypePO documentType;

  public DocumentTypeInfo(DocumentTypePO documentType) {
    this.documentType = documentType;
  }

  public DocumentTypePO getDocumentType() {
    return documentType;
  }
}
