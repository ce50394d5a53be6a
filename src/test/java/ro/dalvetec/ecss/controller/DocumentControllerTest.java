/*
 * Checks DocumentController editing on parsed documents: text insert and delete, attributes, XML
 * fragments, undo and redo, and how node offsets move afterwards. parse and write are the shared
 * helpers; write serializes with the document's own serialization info, so the XML declaration,
 * the comment, the processing instruction and the change-tracking instructions come back exactly
 * as read. Edit ranges passed to delete and createDocumentFragment are inclusive at both ends, as
 * the worked offsets in the tests show. Offsets are always read from the nodes again after an
 * edit, since nodes move.
 */
package ro.dalvetec.ecss.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import javax.swing.text.BadLocationException;

import org.junit.Test;

import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.builder.DocumentParser;
import ro.dalvetec.ecss.dom.builder.DocumentSerializer;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.schemaaware.SchemaAwareHandlerResult;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

public class DocumentControllerTest {
  /**
   * Holds a declaration, a comment, a processing instruction and a tracked insert, so a
   * byte-for-byte round trip covers each of them.
   */
  static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<doc id=\"d1\"><!-- note --><?app keep?>\n"
      + "<p>Hello <b>bold</b> <?oxy_insert_start author=\"ana\" timestamp=\"20261212\"?>new<?oxy_insert_end?> world</p>\n"
      + "</doc>\n";

  static DocumentImpl parse(String xml) throws Exception {
    // Only the reader and the system id vary; all other parser arguments are fixed.
    return DocumentParser.parse(new StringReader(xml), "file:/t.xml", null, null, null, null, false, null, false);
  }

  static String write(DocumentImpl doc) {
    return DocumentSerializer.serialize(doc, doc.getDocumentSupport().getSerializationInfo(doc), false);
  }

  @Test
  public void parseEditUndoSerialize() throws Exception {
    DocumentImpl doc = parse(XML);
    // Nothing may change before the first edit.
    assertEquals(XML, write(doc));
    DocumentController ctrl = new DocumentController(doc);
    AuthorElement p = (AuthorElement) ctrl.findNodesByXPath("//p", true, true, true)[0];
    AuthorElement b = (AuthorElement) ctrl.findNodesByXPath("//b", true, true, true)[0];
    // p.getStartOffset() + 1 is the first position inside p, just before "Hello".
    ctrl.insertText(p.getStartOffset() + 1, "Oh, ");
    // Both ends are deleted: b + 1 and b + 2 are "b" and "o" of "bold", leaving "ld".
    ctrl.delete(b.getStartOffset() + 1, b.getStartOffset() + 2);
    ctrl.setAttribute("class", new AttrValue("x"), p);
    // b's end offset is read after the delete; one past its end marker puts <i> straight after
    // </b>.
    ctrl.insertXMLFragment("<i>it</i>", b.getEndOffset() + 1);
    String changed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<doc id=\"d1\"><!-- note --><?app keep?>\n"
        + "<p class=\"x\">Oh, Hello <b>ld</b><i>it</i> <?oxy_insert_start author=\"ana\" timestamp=\"20261212\"?>new<?oxy_insert_end?> world</p>\n"
        + "</doc>\n";
    assertEquals(changed, write(doc));
    // Only the last edit, the fragment insert, is undone.
    ctrl.undo();
    assertEquals(changed.replace("<i>it</i>", ""), write(doc));
  }

  /** Node offsets follow text inserted before them and text deleted before them. */
  @Test
  public void offsetsAfterInsertAndDelete() throws Exception {
    DocumentController ctrl = new DocumentController(parse("<r><a>xy</a><b/></r>"));
    AuthorNode a = ctrl.findNodesByXPath("//a", true, true, true)[0];
    AuthorNode b = ctrl.findNodesByXPath("//b", true, true, true)[0];
    // Read before any edit, as the base for the shifts checked below.
    int bStart = b.getStartOffset();
    ctrl.insertText(a.getStartOffset() + 1, "123");
    assertEquals(bStart + 3, b.getStartOffset());
    // a now spans its start marker, "123xy" and its end marker, so its end is start + 6.
    assertEquals(a.getStartOffset() + 6, a.getEndOffset());
    // Deletes a + 1 through a + 4, the four characters "123x"; after +3 and -4, b sits at bStart -
    // 1.
    ctrl.delete(a.getStartOffset() + 1, a.getStartOffset() + 4);
    assertEquals(bStart - 1, b.getStartOffset());
    assertEquals("y", a.getTextContent());
    ctrl.undo();
    // Two undos revert the delete and then the insert; the redo restores only the insert, hence
    // bStart + 3.
    ctrl.undo();
    assertEquals(bStart, b.getStartOffset());
    ctrl.redo();
    assertEquals(bStart + 3, b.getStartOffset());
  }

  /** At a start marker's offset the insert goes before the node (in its parent); at the end marker's, inside at its end. */
  @Test
  public void insertAtNodeBoundary() throws Exception {
    DocumentImpl doc = parse("<r><a>x</a></r>");
    DocumentController ctrl = new DocumentController(doc);
    AuthorNode a = ctrl.findNodesByXPath("//a", true, true, true)[0];
    // At a start marker's offset the node found is the parent; at the end marker's offset it is
    // the node itself.
    assertSame(a.getParent(), ctrl.getNodeAtOffset(a.getStartOffset()));
    assertSame(a, ctrl.getNodeAtOffset(a.getEndOffset()));
    // After this insert a has moved by one, so the next line reads its end offset again.
    ctrl.insertText(a.getStartOffset(), "1");
    ctrl.insertText(a.getEndOffset(), "2");
    // One past the end marker is back in r, after a.
    ctrl.insertText(a.getEndOffset() + 1, "3");
    assertEquals("<r>1<a>x2</a>3</r>", DocumentSerializer.serialize(doc, null, false));
  }

  /** A range across element boundaries is copied as a well-formed fragment, and deleting it keeps the cut elements. */
  @Test
  public void fragmentAcrossElements() throws Exception {
    DocumentImpl doc = parse("<r><p>ab<i>cd</i></p><p>ef</p></r>");
    DocumentController ctrl = new DocumentController(doc);
    AuthorNode[] ps = ctrl.findNodesByXPath("//p", true, true, true);
    // p1 + 2 is "b" in "ab" and p2 + 1 is "e" in "ef"; with both ends included, the fragment is
    // "b<i>cd</i>" and "e", each wrapped in its p.
    int from = ps[0].getStartOffset() + 2;
    int to = ps[1].getStartOffset() + 1;
    assertEquals("<p>b<i>cd</i></p><p>e</p>", ctrl.serializeFragmentToXML(ctrl.createDocumentFragment(from, to)));
    // The i element lies wholly in the range and is removed; the two p elements are only cut, so
    // they stay with what is left.
    assertTrue(ctrl.delete(from, to));
    assertEquals("<r><p>a</p><p>f</p></r>", DocumentSerializer.serialize(doc, null, false));
    ctrl.undo();
    assertEquals("<r><p>ab<i>cd</i></p><p>ef</p></r>", DocumentSerializer.serialize(doc, null, false));
  }

  /** Offsets outside the document are refused with the exceptions the API names. */
  @Test
  public void badOffsetRefused() throws Exception {
    DocumentController ctrl = new DocumentController(parse("<r/>"));
    // Valid offsets run from 0 to length - 1, so -1 and length are the two first offsets out of
    // range.
    int length = ctrl.getAuthorDocumentNode().getLength();
    for (int bad : new int[] {-1, length}) {
      try {
        ctrl.getNodeAtOffset(bad);
        fail("offset " + bad);
      } catch (BadLocationException expected) {
        // The exception carries back the offset that was asked for.
        assertEquals(bad, expected.offsetRequested());
      }
    }
    try {
      // The fragment insert reports the bad offset as an AuthorOperationException wrapping the
      // BadLocationException.
      ctrl.insertXMLFragment("<x/>", length + 5);
      fail();
    } catch (AuthorOperationException expected) {
      assertTrue(expected.getCause() instanceof BadLocationException);
    }
    // A range over the whole document is refused with false and leaves nothing to undo.
    assertFalse(ctrl.delete(0, length - 1));
    assertFalse(ctrl.canUndo());
  }

  /** The schema-aware insert reports where the fragment went, in the result the 007 API defines. */
  @Test
  public void schemaAwareInsertReportsOffset() throws Exception {
    DocumentController ctrl = new DocumentController(parse("<r><a/></r>"));
    // Only the first number, 2, is checked: it comes back unchanged as the insert offset.
    SchemaAwareHandlerResult result = ctrl.insertXMLFragmentSchemaAware("<b/>", 2, 7, false);
    assertEquals(SchemaAwareHandlerResult.TYPE_HANDLE_INSERT_FRAGMENT_OPERATION, result.getType());
    assertEquals(2, result.getResult(SchemaAwareHandlerResult.RESULT_ID_HANDLE_INSERT_FRAGMENT_OFFSET));
    // With an empty b inserted at 2, its end marker sits at 3, which resolves to b itself.
    assertEquals("b", ctrl.getNodeAtOffset(3).getName());
  }
}
