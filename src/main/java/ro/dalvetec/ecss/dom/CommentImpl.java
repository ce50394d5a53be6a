package ro.dalvetec.ecss.dom;

import javax.swing.text.BadLocationException;

/** A comment; its text lies in the content between its two markers. */
public class CommentImpl extends NodeImpl {
  private final int type;

  public CommentImpl() {
    this(NODE_TYPE_COMMENT);
  }

  /** A node whose text lies between its markers: a comment, a CDATA section (4) or a processing instruction (5). */
  public CommentImpl(int type) {
    super(false);
    this.type = type;
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public String getName() {
    return type == NODE_TYPE_COMMENT ? "#comment" : type == NODE_TYPE_CDATA ? "#cdata-section" : "#processing-instruction";
  }

  public String getCommentText() throws BadLocationException {
    // The text skips the start marker and stops before the end marker. Markers at 10 and 14 give
    // length 3, which covers offsets 11 to 13.
    return getContent().getString(getStartOffset() + 1, getEndOffset() - getStartOffset() - 1);
  }
}
