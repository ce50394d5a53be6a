/*
 * Parses documents carrying change-tracking and comment processing instructions, checks the
 * highlights they become in the Author model, and checks that serialization writes them back
 * unchanged. Problems found while parsing are gathered through the parser's report callback into a
 * list the test then inspects.
 */
package ro.dalvetec.ecss.dom.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.ecss.changetracking.ChangeHighlight;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;

public class ProcessingInstructionHandlerTest {
  /**
   * Turns change tracking on and holds one comment range, one deletion, one insertion and one
   * attribute change, with entities inside the instruction attributes.
   */
  private static final String XML = "<?oxy_options track_changes=\"on\"?>\n<doc>"
      + "<?oxy_comment_start author=\"ana\" comment=\"check &amp; fix\"?>Some<?oxy_comment_end?> text "
      + "<?oxy_delete author=\"ion\" content=\"&lt;b&gt;old&lt;/b&gt; \"?>"
      + "<?oxy_insert_start author=\"ion\"?>new<?oxy_insert_end?>"
      + "<?oxy_attributes id=\"type=&quot;modified&quot; oldValue=&quot;a&quot;\"?><p id=\"b\">x</p></doc>";

  private static DocumentImpl parse(String xml, List<DocumentPositionedInfo> problems) throws Exception {
    // Every reported problem is appended to the given list; the severity is not kept.
    return DocumentParser.parse(new StringReader(xml), "file:/c.xml", null, null, null, null, false,
        (severity, info) -> problems.add(info), false);
  }

  /** Change tracking and comment instructions become highlights over the model and are written back as they were. */
  @Test
  public void changeTrackingAndCommentsReadAndWritten() throws Exception {
    DocumentImpl doc = parse(XML, new ArrayList<>());
    List<ChangeHighlight> hs = doc.getHighlightSupport().getHighlighter().getAllHighlights();
    // The four highlights come in document order: comment, deletion, insertion, attribute change.
    assertEquals(4, hs.size());
    String text = doc.getContent().getString(0, doc.getLength());
    ChangeHighlight comment = hs.get(0);
    assertEquals(PersistentHighlightType.COMMENT, comment.getType());
    // getEndOffset is the last covered offset, hence the + 1 for substring's exclusive end.
    assertEquals("Some", text.substring(comment.getStartOffset(), comment.getEndOffset() + 1));
    // "&amp;" in the instruction attribute is read as "&".
    assertEquals("check & fix", comment.getProperty("comment"));
    ChangeHighlight deleted = hs.get(1);
    assertEquals(PersistentHighlightType.CHANGE_DELETE, deleted.getType());
    // The deleted "<b>old</b> " is placed in the model text, with "\0" where b's tags stood.
    assertEquals("\0old\0 ", text.substring(deleted.getStartOffset(), deleted.getEndOffset() + 1));
    assertEquals(PersistentHighlightType.CHANGE_INSERT, hs.get(2).getType());
    assertEquals(PersistentHighlightType.CHANGE_ATTRIBUTE_MODIFIED, hs.get(3).getType());
    assertTrue(doc.getHighlightSupport().getChangeTrackingController().isTrackingChanges());
    // The options instruction, the entities and every change instruction come back exactly as
    // written.
    assertEquals(XML, DocumentSerializer.serialize(doc, doc.getDocumentSupport().getSerializationInfo(doc), false));
  }

  /** An end without a start is reported and kept as a plain instruction; an unclosed comment is reported. */
  @Test
  public void unmatchedInstructionsReported() throws Exception {
    List<DocumentPositionedInfo> problems = new ArrayList<>();
    // An end comment before any start, then a start comment that is never closed.
    DocumentImpl doc = parse("<doc>a<?oxy_comment_end?>b<?oxy_comment_start author=\"x\"?>c</doc>", problems);
    assertEquals(2, problems.size());
    assertEquals("Found end comment processing instruction without a start.", problems.get(0).getMessage());
    assertEquals("Found comment processing instruction without an end.", problems.get(1).getMessage());
    // The stray end instruction stays as plain text of the document, while the unclosed start is
    // not written back.
    assertEquals("<doc>a<?oxy_comment_end?>bc</doc>", DocumentSerializer.serialize(doc, null, false));
  }
}
