package ro.dalvetec.ecss.extensions.api;

/** The caret moved to a new offset. */
public class AuthorCaretEvent {
  private final int offset;
  /**
   * A content offset, counting the node markers as well as the text.
   */
  public AuthorCaretEvent(int offset) { this.offset = offset; }
  public int getOffset() { return offset; }
}
