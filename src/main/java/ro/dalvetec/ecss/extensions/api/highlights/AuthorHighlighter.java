/*
 * Declares how a document's non-persistent highlights are added over an offset range with a
 * painter and extra data, listed and removed.
 */
package ro.dalvetec.ecss.extensions.api.highlights;

import javax.swing.text.BadLocationException;

/** Holds the non-persistent highlights of a document. */
public interface AuthorHighlighter {
  Object addHighlight(int startOffset, int endOffset, HighlightPainter painter, Object additionalData)
      throws BadLocationException;
  Highlight[] getHighlights();
  void removeHighlight(Highlight highlight);
  void removeAllHighlights();
}
