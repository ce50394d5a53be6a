/*
 * Each test builds a fresh ReviewDocument, takes its viewport and checks one static helper against
 * the comments and the insertion that the document's highlight model holds.
 */
package ro.dalvetec.ecss.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ro.dalvetec.ecss.component.AuthorViewportComponent;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;

/**
 * The highlight helpers on a document with comments and changes.
 */
public class HighlightUtilTest {

  @Test
  public void commentAtCaretFoundAndRemoved() throws Exception {
    ReviewDocument doc = new ReviewDocument();
    AuthorViewportComponent viewport = doc.component.getAuthorViewport();
    HighlightItem first = doc.highlights(PersistentHighlightType.COMMENT).get(0);
    // One past the start puts the caret inside the first comment rather than on its edge.
    viewport.moveTo(first.getStartOffset() + 1);
    assertTrue(HighlightUtil.hasHighlights(viewport, PersistentHighlightType.COMMENT));
    HighlightUtil.removeHighlights(viewport, PersistentHighlightType.COMMENT);
    assertFalse(HighlightUtil.hasHighlights(viewport, PersistentHighlightType.COMMENT));
    // Only the comment at the caret goes, so of the two comments one remains.
    assertEquals(1, doc.highlights(PersistentHighlightType.COMMENT).size());
  }

  @Test
  public void highlightTextCollapsesSpacesAndCutsAtAWord() throws Exception {
    ReviewDocument doc = new ReviewDocument();
    AuthorViewportComponent viewport = doc.component.getAuthorViewport();
    HighlightItem comment = doc.highlights(PersistentHighlightType.COMMENT).get(0);
    // The three spaces in the commented text collapse to one, and the result fits within 40
    // characters.
    assertEquals("Buy milk", HighlightUtil.getHighlightText(viewport, comment, 40));
    HighlightItem insertion = doc.highlights(PersistentHighlightType.CHANGE_INSERT).get(0);
    // With a limit of 9 the text would end in the middle of "bill", so it is cut back to "Pay the"
    // and marked with dots.
    assertEquals("Pay the...", HighlightUtil.getHighlightText(viewport, insertion, 9));
  }

  @Test
  public void filterMatchesCommentTextAuthorAndContent() throws Exception {
    ReviewDocument doc = new ReviewDocument();
    AuthorViewportComponent viewport = doc.component.getAuthorViewport();
    HighlightItem comment = doc.highlights(PersistentHighlightType.COMMENT).get(0);
    assertFalse(HighlightUtil.doesNotMatchFilter(comment, "MILK", viewport));
    assertFalse(HighlightUtil.doesNotMatchFilter(comment, "\"is milk needed?\"", viewport));
    // In quotes the filter must match a whole field, ignoring case, so the full comment text
    // passes while "milk" alone does not; unquoted text matches any part.
    assertTrue(HighlightUtil.doesNotMatchFilter(comment, "\"milk\"", viewport));
    // A question mark stands for one character, so this matches the author value.
    assertFalse(HighlightUtil.doesNotMatchFilter(comment, "an?", viewport));
    HighlightItem insertion = doc.highlights(PersistentHighlightType.CHANGE_INSERT).get(0);
    // The star covers any run of characters, here matching "bill" in the inserted text.
    assertFalse(HighlightUtil.doesNotMatchFilter(insertion, "b*ll", viewport));
  }
}
