package ro.dalvetec.ecss.dom;

/**
 * The root of a document shown in the Author view: its content and where it starts in it.
 */
public interface AuthorDocumentRoot extends DocumentModel, AuthorElement {

  /**
   * The offset in the document content where this root starts.
   */
  int getStartOffset();
}
