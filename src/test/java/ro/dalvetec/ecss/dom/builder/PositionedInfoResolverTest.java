/*
 * Resolves validation messages, which carry a system id with a line and column in the XML text, to
 * offset ranges of the parsed Author document; a message for another system id gets no range.
 */
package ro.dalvetec.ecss.dom.builder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.ElementImpl;

public class PositionedInfoResolverTest {
  /** Messages about the XML text (line, column) resolve to the element or text they point into. */
  @Test
  public void messagesResolvedToNodes() throws Exception {
    DocumentImpl doc = DocumentParser.parse(new StringReader("<r>\n <p>abc</p>\n</r>"), "file:/v.xml", null, null,
        null, null, false, null, false);
    ElementImpl p = (ElementImpl) doc.getRootElement().getContentNodes().get(0);
    // Offset -1 and length 0 carry no position, so only the line and column set next can place it.
    DocumentPositionedInfo inText = new DocumentPositionedInfo(2, "bad text", "file:/v.xml", -1, 0);
    inText.setLineColumn(2, 6);
    DocumentPositionedInfo onTag = new DocumentPositionedInfo(2, "bad element", "file:/v.xml", -1, 0);
    // Column 3 is the "p" of the start tag, which gives the whole element, end marker included,
    // with the first offset at its start.
    onTag.setLineColumn(2, 3);
    DocumentPositionedInfo elsewhere = new DocumentPositionedInfo(2, "other file", "file:/other.xml", -1, 0);
    elsewhere.setLineColumn(2, 3);
    PositionedInfoResolver resolver = new PositionedInfoResolver(doc, Arrays.asList(inText, onTag, elsewhere), null);
    assertArrayEquals(new int[] {p.getStartOffset(), p.getEndOffset() - 1}, resolver.getInterval(inText));
    assertEquals(p.getStartOffset() + 1, resolver.getFirstOffset(inText));
    assertArrayEquals(new int[] {p.getStartOffset(), p.getEndOffset()}, resolver.getInterval(onTag));
    assertEquals(p.getStartOffset(), resolver.getFirstOffset(onTag));
    // Its system id differs from the document's, so it resolves to null.
    assertNull(resolver.getInterval(elsewhere));
  }
}
