/*
 * Gives every AuthorListener callback an empty body, so a listener can extend it and override only
 * the changes it cares about; nothing is stored and no call has an effect.
 */
package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;

/** An AuthorListener that does nothing; subclasses override what they need. */
public class AuthorListenerAdapter implements AuthorListener {
  @Override public void documentChanged(AuthorDocument oldDocument, AuthorDocument newDocument) { }
  @Override public void doctypeChanged() { }
  @Override public void beforeDoctypeChange() { }
  /**
   * Insert and delete each come twice, before and after the change, with the same event type.
   */
  @Override public void contentInserted(DocumentContentInsertedEvent e) { }
  @Override public void beforeContentInsert(DocumentContentInsertedEvent e) { }
  @Override public void contentDeleted(DocumentContentDeletedEvent e) { }
  @Override public void beforeContentDelete(DocumentContentDeletedEvent e) { }
  @Override public void authorNodeStructureChanged(AuthorNode authorNode) { }
  @Override public void beforeAuthorNodeStructureChange(AuthorNode authorNode) { }
  @Override public void authorNodeNameChanged(AuthorNode authorNode) { }
  @Override public void beforeAuthorNodeNameChange(AuthorNode authorNode) { }
  @Override public void attributeChanged(AttributeChangedEvent e) { }
  @Override public void beforeAttributeChange(AttributeChangedEvent e) { }
  /**
   * These repeat the empty interface defaults as explicit overrides, so all sixteen callbacks of
   * the adapter do nothing alike.
   */
  @Override public void compoundEditStarted() { }
  @Override public void compoundEditCancelled() { }
  @Override public void compoundEditEnded() { }
}
