package ro.dalvetec.ecss.changetracking;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;

import javax.swing.text.BadLocationException;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.NamespaceSupport;

import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.ElementImpl;
import ro.dalvetec.ecss.dom.ElementNode;
import ro.dalvetec.ecss.dom.ParseContext;
import ro.dalvetec.ecss.dom.builder.DocumentParser;
import ro.dalvetec.ecss.edit.FragmentExtractor;
import ro.dalvetec.ecss.edit.FragmentInserter;
import ro.dalvetec.xml.parser.ParserSettings;
import ro.dalvetec.xml.parser.XmlParser;

/** Reads the data of the change tracking processing instructions. */
public final class ChangeTrackingPIUtil {
  private ChangeTrackingPIUtil() {
  }

  /**
   * Puts the deleted content an oxy_delete instruction carries (its "content" pseudo-attribute, XML) into the
   * document at the offset, inside the node being built, so it shows as deleted text. Returns the offset after it,
   * or -1 when the content is missing or is not well formed in the namespaces in scope.
   */
  public static int computeDeleteEndOffset(String data, String text, ElementNode targetNode, int offset,
      XmlParser xmlParser, NamespaceSupport namespaces, ParseContext context, ParserSettings parseOptions) {
    String content = getContent(data);
    // Missing or empty content gives -1 and inserts nothing.
    if (content == null || content.isEmpty()) {
      return -1;
    }
    StringBuilder xml = new StringBuilder("<oxy_deleted");
    // Every prefix in scope is redeclared on the wrapper, so the deleted content parses with the
    // same bindings as at the instruction. The xml prefix is left out because parsers always bind
    // it.
    for (String prefix : Collections.list(namespaces.getPrefixes())) {
      if (!"xml".equals(prefix)) {
        xml.append(" xmlns:").append(prefix).append("=\"").append(BasicXmlUtil.escape(namespaces.getURI(prefix))).append('"');
      }
    }
    // getPrefixes leaves out the empty prefix, so the default namespace is declared separately.
    String defaultNs = namespaces.getURI("");
    if (defaultNs != null) {
      xml.append(" xmlns=\"").append(BasicXmlUtil.escape(defaultNs)).append('"');
    }
    xml.append('>').append(content).append("</oxy_deleted>");
    try {
      DocumentImpl doc = (DocumentImpl) context.getCurrentNode().getOwnerDocument();
      DocumentImpl deleted = DocumentParser.parse(new StringReader(xml.toString()), doc.getSystemID(), null, null,
          parseOptions, null, false, null, false);
      ElementImpl root = deleted.getRootElement();
      FragmentInserter.insertFragment(doc,
          FragmentExtractor.createFragment(deleted, root.getStartOffset() + 1, root.getEndOffset() - 1, true, true, false),
          offset);
      // The length is the number of offsets between the wrapper's markers. For example, root
      // markers at 0 and 11 leave 10 content offsets, so an insert at 40 returns 50.
      return offset + root.getEndOffset() - root.getStartOffset() - 1;
    } catch (IOException | SAXException | BadLocationException e) {
      return -1;
    }
  }

  public static int getStartIndex(String data) {
    return intAttribute(data, "start");
  }

  public static int getEndIndex(String data) {
    return intAttribute(data, "end");
  }

  public static String getContent(String data) {
    return BasicXmlUtil.getFromPIDataPseudoAttribute(data, "content", true);
  }

  /** The change tracking state of an oxy_options instruction: its track_changes value ("on" or "off"). */
  public static String getState(String data) {
    return BasicXmlUtil.getFromPIDataPseudoAttribute(data, "track_changes", true);
  }

  private static int intAttribute(String data, String name) {
    String v = BasicXmlUtil.getFromPIDataPseudoAttribute(data, name, false);
    try {
      // A missing or non-numeric value gives -1. Whitespace around the number is allowed.
      return v == null ? -1 : Integer.parseInt(v.trim());
    } catch (NumberFormatException e) {
      return -1;
    }
  }
}
