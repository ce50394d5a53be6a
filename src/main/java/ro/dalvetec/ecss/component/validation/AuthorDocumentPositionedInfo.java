package ro.dalvetec.ecss.component.validation;

import ro.dalvetec.document.DocumentPositionedInfo;

/** A message about a place in the Author view of a document: its offset and length are content offsets. */
public class AuthorDocumentPositionedInfo extends DocumentPositionedInfo implements IAuthorDocumentPositionedInfo {
  /**
   * Null unless setNode was called. When set, the result covers the whole node and the offset and
   * length are not used.
   */
  private ro.dalvetec.ecss.extensions.api.node.AuthorNode node;

  public AuthorDocumentPositionedInfo(int severity, String message, String systemID, int offset, int length) {
    super(severity, message, systemID, offset, length);
  }

  /** The node the message is about, or <code>null</code>. */
  @Override
  public ro.dalvetec.ecss.extensions.api.node.AuthorNode getNode() {
    return node;
  }

  public void setNode(ro.dalvetec.ecss.extensions.api.node.AuthorNode node) {
    this.node = node;
  }
}
