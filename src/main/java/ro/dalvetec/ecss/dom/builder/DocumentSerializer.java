/*
 * Writes a document model back to XML by walking its content offset by offset. Each child node is
 * written at its start offset and each character between children is escaped and written. At every
 * offset it also writes the start and end instructions of the highlights there, so the
 * instructions sit in the text where the highlights sit in the content. A deletion is written as
 * one instruction that holds the XML of the deleted range, and that range is then skipped. When
 * asked, it records the text offsets each node was written at, which ContentFragment uses to map
 * nodes onto the text.
 */
package ro.dalvetec.ecss.dom.builder;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.BadLocationException;

import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.ecss.changetracking.ChangeHighlight;
import ro.dalvetec.ecss.changetracking.ChangeTrackingController;
import ro.dalvetec.ecss.dom.CommentImpl;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.DocumentSupport.SerializationInfo;
import ro.dalvetec.ecss.dom.ElementImpl;
import ro.dalvetec.ecss.dom.NodeImpl;
import ro.dalvetec.ecss.extensions.api.Content;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.highlight.AttributeChangeHighlight;

/**
 * Writes a document (or a range of one node's content) back to XML. With serialization info, the prolog is written
 * first and the persistent highlights become the processing instructions the parser reads back: oxy_comment_start/
 * end, oxy_custom_start/end, oxy_insert_start/end, oxy_delete (carrying the deleted XML), oxy_attributes and
 * oxy_options.
 */
public final class DocumentSerializer {
  /**
   * Property key marking a highlight whose end instruction is written right after its start; the
   * key itself is never written out.
   */
  private static final String EMPTY_MARKER = "empty_marker_key";
  private final Content content;
  private final boolean expandEmptyElements;
  private final List<ChangeHighlight> highlights = new ArrayList<>();
  private final Map<ChangeHighlight, String> markIds = new LinkedHashMap<>();
  private final StringBuilder out = new StringBuilder();
  /** When set, receives for each node written: text offsets of its start, content start, content end and end. */
  private Map<NodeImpl, int[]> textRanges;
  /** The change tracking options instruction still to write, and the offset it goes after. */
  private String options;
  private int optionsOffset;

  private DocumentSerializer(DocumentImpl doc, boolean expandEmptyElements, boolean withHighlights) {
    this.content = doc.getContent();
    this.expandEmptyElements = expandEmptyElements;
    if (withHighlights) {
      highlights.addAll(doc.getHighlightSupport().getHighlighter().getAllHighlights());
      // Two highlights of one type that overlap without nesting get mark ids, written as mid on
      // both their start and end instructions. Example: o [2,5] and h [4,8] give 2 < 4, 4 <= 5 and
      // 5 < 8, so o gets "1" and h gets "2". putIfAbsent keeps the first id of a highlight that
      // overlaps several others.
      for (ChangeHighlight h : highlights) {
        for (ChangeHighlight o : highlights) {
          if (o != h && o.getType() == h.getType() && o.getStartOffset() < h.getStartOffset()
              && h.getStartOffset() <= o.getEndOffset() && o.getEndOffset() < h.getEndOffset()) {
            markIds.putIfAbsent(o, String.valueOf(markIds.size() + 1));
            markIds.putIfAbsent(h, String.valueOf(markIds.size() + 1));
          }
        }
      }
    }
  }

  /** A reader of the document's XML: prolog and nodes, without the highlights; empty elements as start and end tag when asked. */
  public static Reader createReader(DocumentImpl doc, boolean expandEmptyElements) {
    return new StringReader(serialize(doc, new SerializationInfo(doc.getDocumentTypeInfo(), false), expandEmptyElements));
  }

  /** The document's XML; without serialization info, only its nodes. */
  public static String serialize(DocumentImpl doc, SerializationInfo info, boolean expandEmptyElements) {
    return serialize(doc, info, expandEmptyElements, null);
  }

  static String serialize(DocumentImpl doc, SerializationInfo info, boolean expandEmptyElements,
      Map<NodeImpl, int[]> textRanges) {
    // Highlights are collected only when the info asks for them; with null info neither the prolog
    // nor any highlight is written.
    DocumentSerializer s = new DocumentSerializer(doc, expandEmptyElements, info != null && info.isWriteHighlights());
    s.textRanges = textRanges;
    try {
      if (info != null && info.getProlog() != null) {
        s.out.append(info.getProlog());
      }
      ChangeTrackingController ctc = doc.getHighlightSupport().getChangeTrackingController();
      // The options instruction says whether tracking is on and is placed by its offset. At or
      // before the document start it goes right after the prolog; otherwise ends() writes it once
      // the walk reaches that offset, and if the walk never does, it is appended at the end.
      if (info != null && info.isWriteHighlights() && ctc.getTrackingMode() != 0) {
        s.options = "<?oxy_options track_changes=\"" + (ctc.isTrackingChanges() ? "on" : "off") + "\"?>";
        s.optionsOffset = ctc.getOptionsOffset();
        if (s.optionsOffset <= doc.getStartOffset()) {
          s.out.append(s.options);
          s.options = null;
        }
      }
      // The document's own start and end markers are left out; only what lies between them is
      // written.
      s.range(doc, doc.getStartOffset() + 1, doc.getEndOffset() - 1);
      if (s.options != null) {
        s.out.append(s.options);
      }
    } catch (BadLocationException e) {
      // The offsets come from the document's own nodes, so a bad location means the nodes and the
      // content disagree.
      throw new IllegalStateException("Inconsistent document content", e);
    }
    return s.out.toString();
  }

  /** The XML of [start, end] (inclusive) of the node's content: its text and the children in it. */
  public static String serializeRange(DocumentImpl doc, NodeImpl parent, int start, int end) throws BadLocationException {
    // A range serializer has no highlights, so deleted content is written without the instructions
    // of highlights inside it.
    DocumentSerializer s = new DocumentSerializer(doc, false, false);
    s.range(parent, start, end);
    return s.out.toString();
  }

  private void range(NodeImpl parent, int start, int end) throws BadLocationException {
    List<?> children = parent.getContentNodes();
    int next = 0;
    int o = start;
    while (o <= end) {
      // Children that end before o are skipped once and never looked at again, so each step checks
      // only the next child.
      while (next < children.size() && ((NodeImpl) children.get(next)).getEndOffset() < o) {
        next++;
      }
      // A deletion starting at o comes before a child starting there, so a deleted child is
      // written inside the oxy_delete content rather than as a node.
      ChangeHighlight deleted = deleteAt(o, end);
      NodeImpl child = next < children.size() && ((NodeImpl) children.get(next)).getStartOffset() == o
          ? (NodeImpl) children.get(next) : null;
      if (deleted != null) {
        // For a deletion over [12,15], the content from 12 to 15 inclusive is serialized and
        // escaped into the content attribute, and the walk resumes at 16.
        String xml = serializeRange((DocumentImpl) parent.getOwnerDocument(), parent, o, deleted.getEndOffset());
        out.append("<?oxy_delete");
        props(deleted);
        out.append(" content=\"").append(BasicXmlUtil.escape(xml)).append("\"?>");
        o = deleted.getEndOffset() + 1;
      } else if (child != null) {
        node(child);
        o = child.getEndOffset() + 1;
      } else {
        starts(o);
        char c = content.getString(o, 1).charAt(0);
        // '&' and '<' are always escaped; '>' only right after "]]", so the written text never
        // holds "]]>", which XML does not allow in character data.
        out.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' && out.length() > 1 && out.charAt(out.length() - 1) == ']' && out.charAt(out.length() - 2) == ']' ? "&gt;" : String.valueOf(c));
        ends(o);
        o++;
      }
    }
  }

  private void node(NodeImpl node) throws BadLocationException {
    int s = node.getStartOffset();
    int e = node.getEndOffset();
    starts(s);
    // Start instructions are written before slot 0 is taken and end instructions after slot 3, so
    // the recorded range covers the node alone. Slots 1 and 2 stay -1 for non-elements and for
    // elements written as "<x/>", which is how ContentFragment knows not to descend.
    int[] range = {out.length(), -1, -1, -1};
    switch (node.getType()) {
      case NodeImpl.NODE_TYPE_ELEMENT:
        ElementImpl el = (ElementImpl) node;
        out.append('<').append(el.getName());
        for (int i = 0; i < el.getAttributesCount(); i++) {
          String name = el.getAttributeAtIndex(i);
          AttrValue v = el.getAttribute(name);
          // XML parsers turn newlines, carriage returns and tabs in attribute values into spaces,
          // so they are written as character references to keep them through a round trip.
          out.append(' ').append(name).append("=\"").append(BasicXmlUtil.escape(v.getValue()).replace("\n", "&#10;")
              .replace("\r", "&#13;").replace("\t", "&#9;")).append('"');
        }
        // Adjacent markers mean no content: with s=7 and e=8 the element is written "<x/>", or
        // "<x></x>" when empty elements are expanded.
        if (e == s + 1 && !expandEmptyElements) {
          out.append("/>");
        } else {
          out.append('>');
          range[1] = out.length();
          range(node, s + 1, e - 1);
          range[2] = out.length();
          out.append("</").append(el.getName()).append('>');
        }
        break;
      case NodeImpl.NODE_TYPE_REFERENCE:
        // A content reference or an error node stands for content that is not part of this document.
        if (!node.getName().startsWith("#")) {
          out.append('&').append(node.getName()).append(';');
        }
        break;
      case NodeImpl.NODE_TYPE_COMMENT:
        out.append("<!--").append(((CommentImpl) node).getCommentText()).append("-->");
        break;
      case NodeImpl.NODE_TYPE_CDATA:
        out.append("<![CDATA[").append(((CommentImpl) node).getCommentText()).append("]]>");
        break;
      // Any other type is written as a processing instruction from the node's "target data" text.
      default:
        out.append("<?").append(((CommentImpl) node).getCommentText()).append("?>");
    }
    range[3] = out.length();
    if (textRanges != null) {
      textRanges.put(node, range);
    }
    ends(e);
  }

  private ChangeHighlight deleteAt(int offset, int end) {
    for (ChangeHighlight h : highlights) {
      // A deletion is found only by its exact start offset, and it must end within the range being
      // written.
      if (h.getType() == PersistentHighlightType.CHANGE_DELETE && h.getStartOffset() == offset && h.getEndOffset() <= end) {
        return h;
      }
    }
    return null;
  }

  private static String target(ChangeHighlight h) {
    // Every type other than comments and custom highlights that reaches here uses the oxy_insert
    // name.
    return h.getType() == PersistentHighlightType.COMMENT ? "oxy_comment"
        : h.getType() == PersistentHighlightType.CUSTOM_HIGHLIGHT ? "oxy_custom" : "oxy_insert";
  }

  /** Start instructions of the highlights that begin at the offset, outer ones first; attribute changes last. */
  private void starts(int offset) {
    List<ChangeHighlight> here = new ArrayList<>();
    List<ChangeHighlight> attributeChanges = new ArrayList<>();
    for (ChangeHighlight h : highlights) {
      if (h.getStartOffset() == offset && h.getType() != PersistentHighlightType.CHANGE_DELETE) {
        (h instanceof AttributeChangeHighlight ? attributeChanges : here).add(h);
      }
    }
    // Highlights ending later are opened first, so an enclosing one opens outside the one it
    // holds: at offset 3, [3,10] opens before [3,6].
    here.sort(Comparator.comparingInt(ChangeHighlight::getEndOffset).reversed());
    for (ChangeHighlight h : here) {
      out.append("<?").append(target(h)).append("_start");
      props(h);
      out.append("?>");
      if (h.getProperty(EMPTY_MARKER) != null) {
        end(h);
      }
    }
    if (!attributeChanges.isEmpty()) {
      out.append("<?oxy_attributes");
      for (ChangeHighlight h : attributeChanges) {
        AttributeChangeHighlight a = (AttributeChangeHighlight) h;
        // All attribute changes at one offset share a single oxy_attributes instruction, one
        // name="data" pair each.
        out.append(' ').append(a.getAttributeName()).append("=\"").append(BasicXmlUtil.escape(a.toData())).append('"');
      }
      out.append("?>");
    }
  }

  /** End instructions of the highlights that end at the offset, inner ones first. */
  private void ends(int offset) {
    // The options instruction is written before any end instruction at that offset.
    if (options != null && offset >= optionsOffset) {
      out.append(options);
      options = null;
    }
    List<ChangeHighlight> here = new ArrayList<>();
    for (ChangeHighlight h : highlights) {
      // Empty-marked highlights were already ended in starts(), attribute changes have no end
      // instruction and deletions are written whole, so none of them is ended here.
      if (h.getEndOffset() == offset && h.getProperty(EMPTY_MARKER) == null && !(h instanceof AttributeChangeHighlight)
          && h.getType() != PersistentHighlightType.CHANGE_DELETE) {
        here.add(h);
      }
    }
    // A later start means an inner highlight, so it closes first: at offset 10, [5,10] ends before
    // [3,10].
    here.sort(Comparator.comparingInt(ChangeHighlight::getStartOffset).reversed());
    for (ChangeHighlight h : here) {
      end(h);
    }
  }

  private void end(ChangeHighlight h) {
    out.append("<?").append(target(h)).append("_end");
    if (markIds.containsKey(h)) {
      out.append(" mid=\"").append(markIds.get(h)).append('"');
    }
    out.append("?>");
  }

  private void props(ChangeHighlight h) {
    if (markIds.containsKey(h)) {
      out.append(" mid=\"").append(markIds.get(h)).append('"');
    }
    // Each property becomes name="value" with its value escaped; the empty marker key is left out.
    h.getProperties().forEach((k, v) -> {
      if (!EMPTY_MARKER.equals(k)) {
        out.append(' ').append(k).append("=\"").append(BasicXmlUtil.escape(v)).append('"');
      }
    });
  }
}
