package ro.dalvetec.exml.editor.xmleditor;

import javax.swing.text.BadLocationException;

import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.ecss.dom.builder.DocumentParser;

/**
 * Finds an anchor in the XML text of a document: it walks the text to the anchor's element, then through the
 * element's content counting as the model does (a character or entity reference 1, a tag 1, an empty-element tag 2,
 * a comment, CDATA section or processing instruction 2 plus its text). The XML declaration, the DOCTYPE and the
 * change tracking instructions (oxy_*) are not in the model and count nothing.
 */
public final class AnchorOffsetResolver {
  private AnchorOffsetResolver() {
  }

  public static int getOffset(SyntaxDocumentBase doc, XMLAnchor anchor) throws BadLocationException {
    String t = doc.getText(0, doc.getLength());
    int pos = 0;
    // Each path index steps one level down, leaving pos just after that child's start tag, where
    // its content begins. Path [0, 1] is the second child of the root element.
    for (int index : anchor.getElementPath()) {
      pos = childStartTagEnd(t, pos, index);
    }
    int units = anchor.getUnits();
    while (units > 0 && pos < t.length()) {
      int end = tokenEnd(t, pos);
      int size = units(t, pos, end);
      // The anchor lies inside this token, and its first unit is the opening delimiter. In
      // "<!--ab-->" (4 units), 3 units give pos + 4 + 2, just after "b". An empty-element tag at 1
      // unit gives its start.
      if (units < size) {
        return Math.min(end, pos + openLength(t, pos) + units - 1);
      }
      units -= size;
      pos = end;
    }
    // Never past the end of the text, even with units left over.
    return Math.min(pos, t.length());
  }

  /** The offset after the start tag of the index-th element child (counted from 0) of the content at pos. */
  private static int childStartTagEnd(String t, int pos, int index) throws BadLocationException {
    // depth counts elements opened since pos; only start tags at depth 0 are counted as children.
    int depth = 0;
    int count = 0;
    while (pos < t.length()) {
      int end = tokenEnd(t, pos);
      if (t.startsWith("</", pos)) {
        depth--;
      } else if (isStartTag(t, pos)) {
        // An empty-element tag ends in "/>" and opens no level.
        boolean empty = t.charAt(end - 2) == '/';
        if (depth == 0 && count++ == index) {
          return end;
        }
        if (!empty) {
          depth++;
        }
      }
      pos = end;
    }
    // An index past the last child throws.
    throw new BadLocationException("No element for the anchor", pos);
  }

  private static boolean isStartTag(String t, int pos) {
    // After '<', a '!', '?' or '/' starts a comment, CDATA, declaration, instruction or end tag,
    // none of which is a start tag.
    return t.charAt(pos) == '<' && pos + 1 < t.length() && "!?/".indexOf(t.charAt(pos + 1)) < 0;
  }

  private static int tokenEnd(String t, int pos) {
    if (t.startsWith("<!--", pos)) {
      return t.indexOf("-->", pos) + 3;
    } else if (t.startsWith("<![CDATA[", pos)) {
      return t.indexOf("]]>", pos) + 3;
    } else if (t.startsWith("<?", pos)) {
      return t.indexOf("?>", pos) + 2;
    } else if (t.charAt(pos) == '<') {
      // A non-positive result counts the markup as running to the end of the text.
      int end = DocumentParser.markupEnd(t, pos + 1);
      return end > 0 ? end : t.length();
    } else if (t.charAt(pos) == '&' && t.indexOf(';', pos) > 0) {
      return t.indexOf(';', pos) + 1;
    }
    return pos + 1;
  }

  /**
   * Only comments, CDATA and instructions have inner text to land in; tags give 0.
   */
  private static int openLength(String t, int pos) {
    return t.startsWith("<!--", pos) ? 4 : t.startsWith("<![CDATA[", pos) ? 9 : t.startsWith("<?", pos) ? 2 : 0;
  }

  private static int units(String t, int pos, int end) {
    if (t.startsWith("<!--", pos)) {
      // Length minus "<!--" and "--&gt;" (7), plus 2 for the delimiters: "<!--ab-->" is 9 - 5 = 4.
      return end - pos - 5;
    } else if (t.startsWith("<![CDATA[", pos)) {
      // CDATA drops its 12 delimiter characters and adds 2.
      return end - pos - 10;
    } else if (t.startsWith("<?", pos)) {
      // "&&" binds first: the XML declaration counts 0 only at offset 0, and oxy_ instructions
      // count 0 anywhere.
      return t.startsWith("<?xml", pos) && pos == 0 || t.startsWith("<?oxy_", pos) ? 0 : end - pos - 2;
    } else if (t.startsWith("<!", pos)) {
      // DOCTYPE and other declarations are not in the model.
      return 0;
    } else if (t.startsWith("</", pos)) {
      return 1;
    } else if (t.charAt(pos) == '<') {
      return t.charAt(end - 2) == '/' ? 2 : 1;
    }
    return 1;
  }
}
