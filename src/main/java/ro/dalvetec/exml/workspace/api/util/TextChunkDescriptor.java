package ro.dalvetec.exml.workspace.api.util;

/**
 * A piece of the text of a document and where it starts.
 */
public class TextChunkDescriptor {

  private final CharSequence charSequence;
  private final int startOffset;

  /**
   * Character i of the sequence sits at offset startOffset + i in the document; neither value is
   * checked.
   */
  public TextChunkDescriptor(CharSequence charSequence, int startOffset) {
    this.charSequence = charSequence;
    this.startOffset = startOffset;
  }

  public CharSequence getCharSequence() {
    return charSequence;
  }

  public int getStartOffset() {
    return startOffset;
  }
}
