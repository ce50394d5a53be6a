package ro.dalvetec.ecss.dom.content;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.extensions.api.Content;

/** Iterates the characters of a content from an offset; getIndex() is the offset of the next character. */
public class ContentIterator {
  private final Content content;
  private int index;

  /**
   * index is not checked here; an out-of-range index surfaces from next().
   */
  public ContentIterator(Content content, int index) {
    this.content = content;
    this.index = index;
  }

  public boolean hasNext() {
    return index < content.getLength();
  }

  public char next() {
    try {
      // index advances even when the read fails; a range error, such as the content shrinking
      // after hasNext(), becomes unchecked.
      return content.getString(index++, 1).charAt(0);
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  public int getIndex() {
    return index;
  }
}
