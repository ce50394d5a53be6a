package ro.dalvetec.ecss.dom;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.dom.content.ContentImpl;
import ro.dalvetec.xml.parser.ParserSettings;

/** A document as its builder sees it: its content, its highlights and the options it was parsed with. */
public interface DocumentModel {
  String getSystemID();

  ContentImpl getContent();

  HighlightSupport getHighlightSupport();

  /**
   * Copies len characters of chars, from index start, into the content at offset.
   */
  void insertChars(int offset, char[] chars, int start, int len) throws BadLocationException;

  ParserSettings getParseOptions();
}
