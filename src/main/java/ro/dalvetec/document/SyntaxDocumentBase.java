package ro.dalvetec.document;

import javax.swing.text.Element;
import javax.swing.text.PlainDocument;

/** A text document that answers the line and column (both counted from 1) of an offset. */
public class SyntaxDocumentBase extends PlainDocument {
  private static final long serialVersionUID = 1L;

  public int getLineOfOffset(int offset) {
    return getDefaultRootElement().getElementIndex(offset) + 1;
  }

  public int getColumnOfOffset(int offset) {
    Element line = getDefaultRootElement().getElement(getDefaultRootElement().getElementIndex(offset));
    return offset - line.getStartOffset() + 1;
  }
}
