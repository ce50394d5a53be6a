/*
 * Declares how custom persistent highlights are added over a range with string properties, listed
 * in full or within a range, and removed singly or together.
 */
package ro.dalvetec.ecss.extensions.api.highlights;

import java.util.Map;

/** Holds the custom persistent highlights of a document. */
public interface AuthorPersistentHighlighter {
  AuthorPersistentHighlight addHighlight(int startOffset, int endOffset, Map<String, String> properties);
  AuthorPersistentHighlight[] getHighlights();
  AuthorPersistentHighlight[] getHighlights(int startOffset, int endOffset);
  void removeHighlight(AuthorPersistentHighlight highlight);
  void removeAllHighlights();
}
