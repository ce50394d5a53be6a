/*
 * Writes Author fragments to text and reads them back with FragmentSerializationUtil.
 * serializeFragment wraps the content in a marker root element, parseFragment reads that form
 * back, cloneFragment copies the nodes, and serializeContent writes the content without the
 * wrapper. createFragment parses bare text in the namespace context of an existing element.
 */
package ro.dalvetec.ecss.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import org.junit.Test;

import ro.dalvetec.ecss.component.SerializationContext;
import ro.dalvetec.ecss.dom.builder.DocumentParser;
import ro.dalvetec.ecss.edit.FragmentExtractor;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;

public class FragmentSerializationUtilTest {
  private static DocumentImpl parse(String xml) throws Exception {
    return DocumentParser.parse(new StringReader(xml), "file:/f.xml", null, null, null, null, false, null, false);
  }

  /** A fragment is written inside the marker root and read back to the same content and nodes. */
  @Test
  public void fragmentWrittenWithMarkersAndReadBack() throws Exception {
    DocumentImpl doc = parse("<r><p>a<b x=\"1\">b</b><!--c-->d</p></r>");
    // The first content node of r is p.
    ElementImpl p = (ElementImpl) doc.getRootElement().getContentNodes().get(0);
    // From one past p's start marker to one before its end marker, both included, so exactly p's
    // content is taken.
    AuthorDocumentFragment frag = FragmentExtractor.createFragment(doc, p.getStartOffset() + 1, p.getEndOffset() - 1,
        true, false, false);
    String written = FragmentSerializationUtil.serializeFragment(frag, new SerializationContext(doc));
    assertEquals("<OXYGEN_SERIALIZATION_MARKER>a<b x=\"1\">b</b><!--c-->d</OXYGEN_SERIALIZATION_MARKER>", written);
    AuthorDocumentFragment back = FragmentSerializationUtil.parseFragment(written, "file:/f.xml", null);
    assertEquals(frag.getContent().getString(0, frag.getLength()), back.getContent().getString(0, back.getLength()));
    // The b element and the comment are the two nodes; the text around them is held as content,
    // not as nodes.
    assertEquals(2, back.getContentNodes().size());
    AuthorDocumentFragment clone = FragmentSerializationUtil.cloneFragment(back, p);
    // The clone's nodes are new objects, not shared with the parsed fragment.
    assertTrue(clone.getContentNodes().get(0) != back.getContentNodes().get(0));
    assertEquals("a<b x=\"1\">b</b><!--c-->d",
        FragmentSerializationUtil.serializeContent(clone, new SerializationContext(doc)));
  }

  /** A comment that holds the marker's end tag stays whole in the extracted content. */
  @Test
  public void markerTextInsideFragmentIsKept() throws Exception {
    // The comment text holds the wrapper's end tag, so unwrapping must not cut at the first match.
    DocumentImpl doc = parse("<r><!--</OXYGEN_SERIALIZATION_MARKER>-->x</r>");
    ElementImpl r = doc.getRootElement();
    AuthorDocumentFragment frag = FragmentExtractor.createFragment(doc, r.getStartOffset() + 1, r.getEndOffset() - 1,
        true, false, false);
    assertEquals("<!--</OXYGEN_SERIALIZATION_MARKER>-->x",
        FragmentSerializationUtil.serializeContent(frag, new SerializationContext(doc)));
  }

  /** Content parsed in an element context may use the namespace prefixes declared around it. */
  @Test
  public void fragmentParsedInElementContext() throws Exception {
    DocumentImpl doc = parse("<r xmlns:m=\"urn:m\"><p/></r>");
    NodeImpl p = (NodeImpl) doc.getRootElement().getContentNodes().get(0);
    AuthorDocumentFragment frag = FragmentSerializationUtil.createFragment("t<m:e/>", p);
    // 3 is "t" plus the start and end markers of the empty m:e.
    assertEquals(3, frag.getLength());
    // The prefix m resolves through the declaration on r, an ancestor of p.
    assertTrue(((ElementImpl) frag.getContentNodes().get(0)).getNamespace().equals("urn:m"));
  }
}
