package ro.dalvetec.ecss.highlight;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Texts of the attribute change highlights.
 */
public class HighlightTextUtil {

  /**
   * @return The name of the changed attribute.
   */
  public static String getHighlightName(PersistentHighlightEntry entry) {
    // An attribute change highlight gives its own attribute name. Any other entry falls back to
    // its "name" property.
    return entry instanceof HighlightItem && ((HighlightItem) entry).getHighlight() instanceof AttributeChangeHighlight
        ? ((AttributeChangeHighlight) ((HighlightItem) entry).getHighlight()).getAttributeName()
        : entry.getProperty("name");
  }

  /**
   * @return The current value of the changed attribute, on the element where the change starts, or
   *         <code>null</code> when the attribute is not there.
   */
  public static String getAttributeValue(AuthorDocument document, PersistentHighlightEntry entry) {
    // Only an element that starts exactly at the highlight start is read. An offset inside text
    // yields null.
    AuthorNode node = find(document, entry.getStartOffset());
    if (node instanceof AuthorElement) {
      AttrValue value = ((AuthorElement) node).getAttribute(getHighlightName(entry));
      return value != null ? value.getValue() : null;
    }
    return null;
  }

  private static AuthorNode find(AuthorNode node, int startOffset) {
    // The element is returned only when it starts exactly at the offset. Otherwise the search
    // descends.
    if (node.getStartOffset() == startOffset && node instanceof AuthorElement) {
      return node;
    }
    if (node instanceof ro.dalvetec.ecss.extensions.api.node.AuthorParentNode) {
      for (AuthorNode child : ((ro.dalvetec.ecss.extensions.api.node.AuthorParentNode) node).getContentNodes()) {
        // Child ranges are inclusive at both ends, and only the first child that contains the
        // offset is searched. When no child contains it, the result is null.
        if (child.getStartOffset() <= startOffset && startOffset <= child.getEndOffset()) {
          return find(child, startOffset);
        }
      }
    }
    return null;
  }
}
