package ro.dalvetec.ecss.dom.content;

import javax.swing.text.BadLocationException;
import javax.swing.text.GapContent;

import ro.dalvetec.ecss.extensions.api.Content;

/**
 * The content of a document: text characters and one placeholder character for each node start and end.
 * Positions created on it follow the edits (a position moves when text is inserted at or before it, except at 0).
 */
public class ContentImpl extends GapContent implements Content {
  private static final long serialVersionUID = 1L;

  @Override
  public int getLength() {
    // GapContent always ends with one implied newline that is not part of the document.
    return length() - 1;
  }

  public void insertChars(int where, char[] chars, int offset, int len) throws BadLocationException {
    // where may equal getLength() to append at the end; the implied trailing newline stays last.
    if (where < 0 || where > getLength()) {
      throw new BadLocationException("Invalid insert offset", where);
    }
    // offset and len are not checked against chars here; the String constructor throws
    // IndexOutOfBoundsException if they fall outside it.
    insertString(where, new String(chars, offset, len));
  }

  public void removeChars(int where, int len) throws BadLocationException {
    // Checked against getLength() so the implied newline can never be removed; len 0 is accepted.
    if (where < 0 || len < 0 || where + len > getLength()) {
      throw new BadLocationException("Invalid remove range", where);
    }
    remove(where, len);
  }

  @Override
  public String getString(int where, int len) throws BadLocationException {
    // With length() 5, getLength() is 4: getString(3, 1) passes, getString(3, 2) is rejected.
    if (where < 0 || len < 0 || where + len > getLength()) {
      throw new BadLocationException("Invalid range", where);
    }
    return super.getString(where, len);
  }
}
