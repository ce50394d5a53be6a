/*
 * Carries one deletion to listeners: where it starts, how many offsets it spans, which kind it
 * was, the parent node and the deleted fragment; all fields are set once.
 */
package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;

/** Content was (or is about to be) deleted: text, or a fragment of nodes. */
public class DocumentContentDeletedEvent {
  /**
   * The kind codes start at 1; the constructor stores any int given, with no check against them.
   */
  public static final int DELETE_TEXT_EVENT = 1;
  public static final int DELETE_FRAGMENT_EVENT = 2;
  private final int offset;
  private final int length;
  private final int type;
  private final AuthorNode parentNode;
  private final AuthorDocumentFragment deletedFragment;
  public DocumentContentDeletedEvent(int offset, int length, int type, AuthorNode parentNode,
      AuthorDocumentFragment deletedFragment) {
    this.offset = offset;
    this.length = length;
    this.type = type;
    this.parentNode = parentNode;
    this.deletedFragment = deletedFragment;
  }
  public int getOffset() { return offset; }
  public int getLength() { return length; }
  public int getType() { return type; }
  public AuthorNode getParentNode() { return parentNode; }
  public AuthorDocumentFragment getDeletedFragment() { return deletedFragment; }
}
