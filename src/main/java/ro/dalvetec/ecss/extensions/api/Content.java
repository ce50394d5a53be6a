package ro.dalvetec.ecss.extensions.api;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.Segment;

/** The content of a document: the text characters and one marker character for each node start and end. */
public interface Content {
  /**
   * The length counts one marker per node start and one per node end besides the text, so an empty
   * element adds 2.
   */
  int getLength();
  String getString(int where, int len) throws BadLocationException;
  void getChars(int where, int len, Segment chars) throws BadLocationException;
  /**
   * A Swing Position follows later edits, unlike a stored int offset.
   */
  Position createPosition(int offset) throws BadLocationException;
}
