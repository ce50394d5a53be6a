package ro.dalvetec.ecss.g;

import ro.dalvetec.ecss.dom.AuthorDocumentRoot;

/**
 * The controller of a document as the Author view uses it.
 */
public interface AuthorDocumentController extends AuthorAccessController {

  AuthorDocumentRoot getDocumentRoot();

  ro.dalvetec.ecss.extensions.api.node.AuthorNode getNodeAtOffset(int offset) throws javax.swing.text.BadLocationException;

  /**
   * @return The schema of the document, or <code>null</code> when it has none.
   */
  ro.dalvetec.ecss.extensions.api.AuthorSchemaManager getAuthorSchemaManager();

  ro.dalvetec.ecss.highlight.HighlightManager getHighlightManager();

  void beginCompoundEdit();

  void endCompoundEdit();

  /**
   * Removes a persistent highlight from the document.
   */
  void removeHighlightItem(ro.dalvetec.ecss.highlight.HighlightItem item);

  ro.dalvetec.ecss.extensions.api.node.AuthorDocument getAuthorDocumentNode();

  ro.dalvetec.ecss.dom.AuthorElement getElementAt(int offset) throws javax.swing.text.BadLocationException;
}
