/*
 * Holds a fixed pair of content offsets, start and end, both inclusive, with no check that start
 * comes before end.
 */
package ro.dalvetec.ecss.dom;

/** A range [startOffset, endOffset] of the content. */
public class ContentRange {
  private final int startOffset;
  private final int endOffset;

  public ContentRange(int startOffset, int endOffset) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }
}
