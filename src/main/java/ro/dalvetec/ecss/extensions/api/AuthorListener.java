/*
 * Declares the callbacks a document sends to its listeners; most changes come as a before and
 * after pair taking the same argument type, and documentChanged swaps the whole document.
 */
package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;

/** Receives the changes of a document. */
public interface AuthorListener {
  void documentChanged(AuthorDocument oldDocument, AuthorDocument newDocument);
  void doctypeChanged();
  void beforeDoctypeChange();
  void contentInserted(DocumentContentInsertedEvent e);
  void beforeContentInsert(DocumentContentInsertedEvent e);
  void contentDeleted(DocumentContentDeletedEvent e);
  void beforeContentDelete(DocumentContentDeletedEvent e);
  void authorNodeStructureChanged(AuthorNode authorNode);
  void beforeAuthorNodeStructureChange(AuthorNode authorNode);
  void authorNodeNameChanged(AuthorNode authorNode);
  void beforeAuthorNodeNameChange(AuthorNode authorNode);
  void attributeChanged(AttributeChangedEvent e);
  void beforeAttributeChange(AttributeChangedEvent e);
  /**
   * Only the three compound-edit callbacks have empty defaults, so an implementer must write the
   * other thirteen.
   */
  default void compoundEditStarted() {
  }
  default void compoundEditCancelled() {
  }
  default void compoundEditEnded() {
  }
}
