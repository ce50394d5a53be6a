/*
 * Holds an immutable half-open range of content offsets.
 */
package ro.dalvetec.ecss.extensions.api;

/** An interval [startOffset, endOffset) in the document content. */
public class ContentInterval {
  private final int startOffset;
  private final int endOffset;
  public ContentInterval(int startOffset, int endOffset) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }
  public int getStartOffset() { return startOffset; }
  public int getEndOffset() { return endOffset; }
  /**
   * End minus start, since the end is excluded: [3, 7) has length 4, and equal ends give 0.
   */
  public int getLength() { return endOffset - startOffset; }
  @Override
  public String toString() { return "[" + startOffset + ", " + endOffset + ")"; }
}
