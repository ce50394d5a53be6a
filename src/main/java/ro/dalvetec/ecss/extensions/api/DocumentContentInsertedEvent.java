/*
 * Carries one insertion to listeners: the offset, a text or fragment kind code, the parent node,
 * and slots for both the inserted text and the inserted fragment; fields are fixed at
 * construction.
 */
package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;

/** Content was (or is about to be) inserted: text, or a fragment of nodes. */
public class DocumentContentInsertedEvent {
  public static final int INSERT_TEXT_EVENT = 1;
  public static final int INSERT_FRAGMENT_EVENT = 2;
  /**
   * Unlike the delete event it has no length field; the size of the insertion must be taken from
   * the text or the fragment.
   */
  private final int offset;
  private final int type;
  private final AuthorNode parentNode;
  private final String insertedText;
  private final AuthorDocumentFragment insertedFragment;
  public DocumentContentInsertedEvent(int offset, int type, AuthorNode parentNode, String insertedText,
      AuthorDocumentFragment insertedFragment) {
    this.offset = offset;
    this.type = type;
    this.parentNode = parentNode;
    this.insertedText = insertedText;
    this.insertedFragment = insertedFragment;
  }
  public int getOffset() { return offset; }
  public int getType() { return type; }
  public AuthorNode getParentNode() { return parentNode; }
  public String getInsertedText() { return insertedText; }
  public AuthorDocumentFragment getInsertedFragment() { return insertedFragment; }
}
