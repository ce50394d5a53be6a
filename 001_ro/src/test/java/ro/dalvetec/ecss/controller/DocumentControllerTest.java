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
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

public class DocumentControllerTest {
  static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<doc id=\"d1\"><!-- note --><?app keep?>\n"
      + "<p>Hello <b>bold</b> <?oxy_insert_start author=\"ana\" timestamp=\"20261212\"?>new<?oxy_insert_end?> world</p>\n"
      + "</doc>\n";

  static DocumentImpl parse(String xml) throws Exception {
    return DocumentParser.parse(new StringReader(xml), "file:/t.xml", null, null, null, null, false, null, false);
  }

  static String write(DocumentImpl doc) {
    return DocumentSerializer.serialize(doc, doc.getDocumentSupport().getSerializationInfo(doc), false);
  }

  @Test
  public void parseEditUndoSerialize() throws Exception {
    DocumentImpl doc = parse(XML);
    assertEquals(XML, write(doc));
    DocumentController ctrl = new DocumentController(doc);
    AuthorElement p = (AuthorElement) ctrl.findNodesByXPath("//p", true, true, true)[0];
    AuthorElement b = (AuthorElement) ctrl.findNodesByXPath("//b", true, true, true)[0];
    ctrl.insertText(p.getStartOffset() + 1, "Oh, ");
    ctrl.delete(b.getStartOffset() + 1, b.getStartOffset() + 2);
    ctrl.setAttribute("class", new AttrValue("x"), p);
    ctrl.insertXMLFragment("<i>it</i>", b.getEndOffset() + 1);
    String changed = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<doc id=\"d1\"><!-- note --><?app keep?>\n"
        + "<p class=\"x\">Oh, Hello <b>ld</b><i>it</i> <?oxy_insert_start author=\"ana\" timestamp=\"20261212\"?>new<?oxy_insert_end?> world</p>\n"
        + "</doc>\n";
    assertEquals(changed, write(doc));
    ctrl.undo();
    assertEquals(changed.replace("<i>it</i>", ""), write(doc));
  }
}
