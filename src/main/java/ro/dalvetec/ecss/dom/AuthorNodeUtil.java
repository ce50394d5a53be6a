package ro.dalvetec.ecss.dom;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.extensions.api.Content;
import ro.dalvetec.ecss.g.AuthorAccessController;

/** Questions about the node at an offset. */
public final class AuthorNodeUtil {
  private AuthorNodeUtil() {
  }

  /** The innermost element (or reference, or the document) that holds the offset. */
  public static AuthorElement getNodeAt(AuthorDocumentRoot root, int offset) throws BadLocationException {
    NodeImpl node = ContentPiece.getNodeAt((DocumentImpl) root, offset);
    // Climbs from the innermost node, which may be text or a comment, to the nearest ancestor that
    // is an AuthorElement.
    while (!(node instanceof AuthorElement)) {
      node = node.getParent();
    }
    return (AuthorElement) node;
  }

  /** The word around the offset, [start, end), within one run of text; null when there is none. */
  public static int[] getOffsetRange(AuthorDocumentRoot root, int offset) {
    Content content = root.getContent();
    try {
      int start = offset;
      // Marker characters are not letters or digits, so a word never crosses a node boundary.
      // Example: in "ab cd" at offset 4, start moves back to 3 and end moves forward to 5, which
      // gives [3, 5), "cd".
      while (start > 0 && Character.isLetterOrDigit(content.getString(start - 1, 1).charAt(0))) {
        start--;
      }
      int end = offset;
      while (end < content.getLength() && Character.isLetterOrDigit(content.getString(end, 1).charAt(0))) {
        end++;
      }
      // An offset between two characters that are not letters or digits gives an empty range, so
      // null is returned.
      return start < end ? new int[] {start, end} : null;
    } catch (BadLocationException e) {
      return null;
    }
  }

  /** Editable when the document may be changed and the offset is not inside referenced content; selectable inside the document. */
  public static AuthorEditabilityInfo getEditability(AuthorAccessController access, AuthorDocumentRoot root, int offset) {
    try {
      boolean inReference = false;
      // Every ancestor is checked, so a reference anywhere above the offset makes it not editable.
      for (NodeImpl n = ContentPiece.getNodeAt((DocumentImpl) root, offset); n != null; n = n.getParent()) {
        inReference |= n instanceof ReferenceNodeImpl;
      }
      return new AuthorEditabilityInfo(access.hasEditPermission() && !access.isReadOnly() && !inReference,
          offset > root.getStartOffset());
    } catch (BadLocationException e) {
      // An offset outside the document is neither editable nor selectable.
      return new AuthorEditabilityInfo(false, false);
    }
  }
}
