/*
 * Searches the document content as one string read from offset 0, so each match index is a
 * document offset used directly for highlights and edits. A search clears the editor's highlights
 * and adds one per match; replaceAll runs the same search and replaces the matches one by one,
 * last first.
 */
package ro.dalvetec.ecss.webapp.findreplace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorHighlighter;
import ro.dalvetec.ecss.extensions.api.webapp.findreplace.WebappFindOptions;
import ro.dalvetec.ecss.extensions.api.webapp.findreplace.WebappFindReplaceSupport;

/**
 * Finds text in the content of a document (the text between the node markers) and replaces it.
 * The matches of a search are the highlights of the document's editor.
 */
public class WebappFindReplaceSupportImpl implements WebappFindReplaceSupport {

  private final AuthorAccess authorAccess;

  public WebappFindReplaceSupportImpl(AuthorAccess authorAccess) {
    this.authorAccess = authorAccess;
  }

  @Override
  public AuthorHighlighter getSearchHighlightsProvider(String text, boolean matchCase, boolean wholeWords) {
    AuthorHighlighter highlighter = authorAccess.getEditorAccess().getHighlighter();
    // Earlier highlights are cleared, so only this search's matches show.
    highlighter.removeAllHighlights();
    try {
      // Each match {start, end} is passed as start to end - 1, an inclusive end: {4, 7} highlights
      // offsets 4 to 6.
      for (int[] match : find(text, matchCase, wholeWords)) {
        // A text match carries no attribute data (see FindReplaceInAttributesSupport).
        highlighter.addHighlight(match[0], match[1] - 1, null, Collections.emptyMap());
      }
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
    return highlighter;
  }

  @Override
  public void replace(int[] range, String text) {
    AuthorDocumentController controller = authorAccess.getDocumentController();
    // The delete and insert form one compound edit, ended in finally even when an edit fails.
    controller.beginCompoundEdit();
    try {
      // An empty range deletes nothing, so replace can also insert at a point; the delete end is
      // inclusive, so {5, 8} removes offsets 5 to 7.
      if (range[1] > range[0]) {
        controller.delete(range[0], range[1] - 1);
      }
      // An empty replacement only deletes the match.
      if (!text.isEmpty()) {
        controller.insertText(range[0], text);
      }
    } finally {
      controller.endCompoundEdit();
    }
    // Selects the new text: replacing {5, 8} with "dog" selects 5 to 8.
    authorAccess.getEditorAccess().select(range[0], range[0] + text.length());
  }

  @Override
  public void replaceAll(String textToFind, String replacement, WebappFindOptions options) {
    // Matches are found once, before any change, so all are offsets in the unedited content.
    List<int[]> matches = find(textToFind, options.isMatchCase(), options.isWholeWords());
    // From the last match back, so the offsets of the others stay valid.
    for (int i = matches.size() - 1; i >= 0; i--) {
      // Each call is its own compound edit and moves the selection, which ends on the first match.
      replace(matches.get(i), replacement);
    }
  }

  /**
   * @return The ranges <code>{start, end}</code> (end exclusive) of the matches, in content order.
   */
  private List<int[]> find(String text, boolean matchCase, boolean wholeWords) {
    List<int[]> matches = new ArrayList<>();
    // Empty text must match nothing: every position would match and i += length - 1 would never
    // advance the loop.
    if (text == null || text.isEmpty()) {
      return matches;
    }
    DocumentImpl doc = (DocumentImpl) authorAccess.getDocumentController().getAuthorDocumentNode();
    String content;
    try {
      // Reading from offset 0 makes string indexes equal document offsets.
      content = doc.getContent().getString(0, doc.getContent().getLength());
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
    int length = text.length();
    for (int i = 0; i + length <= content.length(); i++) {
      // Case is ignored when matchCase is false; with wholeWords the characters just before and
      // after must not be letters or digits, so "cat" matches in "a cat." but not in "concat".
      if (content.regionMatches(!matchCase, i, text, 0, length)
          && (!wholeWords || !isWordChar(content, i - 1) && !isWordChar(content, i + length))) {
        matches.add(new int[] {i, i + length});
        // Jumps past the match so matches never overlap: "aa" in "aaaa" gives {0, 2} and {2, 4},
        // not {1, 3}.
        i += length - 1;
      }
    }
    return matches;
  }

  private static boolean isWordChar(String content, int index) {
    // Indexes outside the content count as non-word characters, so a match at the start or end
    // passes the whole-word test.
    return index >= 0 && index < content.length() && Character.isLetterOrDigit(content.charAt(index));
  }
}
