package ro.dalvetec.ecss.extensions.api.webapp.findreplace;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorHighlighter;

/**
 * Finding and replacing text in a document; given by the document model.
 */
public interface WebappFindReplaceSupport {

  /**
   * @param text The text to find, or <code>null</code> to find nothing in the text.
   * @return Highlights of the matches.
   */
  AuthorHighlighter getSearchHighlightsProvider(String text, boolean matchCase, boolean wholeWords);

  /**
   * Replaces the range <code>{start, end}</code> with the text.
   */
  void replace(int[] range, String text);

  /**
   * Replaces every match.
   */
  void replaceAll(String textToFind, String replacement, WebappFindOptions options);
}
