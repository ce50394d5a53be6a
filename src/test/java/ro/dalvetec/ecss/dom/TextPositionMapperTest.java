/*
 * Maps Author model offsets to line and column in the serialized XML text; the mapper takes a
 * reader supplier that serializes the document afresh on each call, so positions follow later
 * edits.
 */
package ro.dalvetec.ecss.dom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.junit.Test;

import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dom.builder.DocumentParser;
import ro.dalvetec.ecss.dom.builder.DocumentSerializer;
import ro.dalvetec.ecss.edit.AuthorEditorModel;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

public class TextPositionMapperTest {
  /** Author offsets map to line and column of the XML text, read again after the document changes. */
  @Test
  public void positionsMappedBetweenTextAndModel() throws Exception {
    String xml = "<?xml version=\"1.0\"?>\n<r>\n  <!-- c -->\n  <p a=\"&amp;\">1 &lt; <b>x</b></p>\n</r>";
    DocumentImpl doc = DocumentParser.parse(new StringReader(xml), "file:/m.xml", null, null, null, null, false, null, false);
    DocumentController ctrl = new DocumentController(doc);
    TextPositionMapper mapper = new TextPositionMapper(new AuthorEditorModel(ctrl),
        () -> new StringReader(DocumentSerializer.serialize(doc, doc.getDocumentSupport().getSerializationInfo(doc), false)));
    AuthorNode b = ctrl.findNodesByXPath("//b", true, true, true)[0];
    assertArrayEquals(new int[] {4, 26}, mapper.getLineColumn(b.getStartOffset() + 1));
    AuthorNode p = ctrl.findNodesByXPath("//p", true, true, true)[0];
    // p + 3 is the "<" in "1 < ", which maps to the start of its escaped form, "&lt;", at column
    // 18.
    assertArrayEquals(new int[] {4, 18}, mapper.getLineColumn(p.getStartOffset() + 3));
    ctrl.insertText(p.getStartOffset() + 1, "\n\n");
    assertArrayEquals(new int[] {6, 11}, mapper.getLineColumn(b.getStartOffset() + 1));
    // An offset past the document end gives null, not an exception.
    assertNull(mapper.getLineColumn(doc.getLength() + 3));
  }
}
