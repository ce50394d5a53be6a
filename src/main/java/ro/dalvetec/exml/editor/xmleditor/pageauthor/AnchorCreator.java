package ro.dalvetec.exml.editor.xmleditor.pageauthor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.dom.ElementImpl;
import ro.dalvetec.ecss.dom.NodeImpl;
import ro.dalvetec.ecss.edit.AuthorEditorModel;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.xmleditor.XMLAnchor;

/** Makes the anchor of an Author offset: the element that holds it and how far into the element it is. */
public final class AnchorCreator {
  private AnchorCreator() {
  }

  /** The anchor of the offset, or null for an offset outside the document. */
  public static XMLAnchor createAnchor(AuthorEditorModel model, int offset) {
    NodeImpl node;
    try {
      node = (NodeImpl) model.getController().getNodeAtOffset(offset);
    } catch (BadLocationException e) {
      return null;
    }
    // Climb from a text or other node to the nearest element; the root ends the climb.
    while (node.getType() != AuthorNode.NODE_TYPE_ELEMENT && node.getParent() != null) {
      node = node.getParent();
    }
    List<Integer> path = new ArrayList<>();
    // Walk up to the root, counting at each level only the element siblings before the node.
    for (NodeImpl n = node; n.getParent() != null; n = n.getParent()) {
      int index = 0;
      for (Object sibling : n.getParent().getContentNodes()) {
        if (sibling == n) {
          break;
        }
        if (sibling instanceof ElementImpl && ((ElementImpl) sibling).getType() == AuthorNode.NODE_TYPE_ELEMENT) {
          index++;
        }
      }
      // Insert at the front so the path reads from the root down.
      path.add(0, index);
    }
    // The -1 skips the element's start marker: start offset 10 and offset 13 give 2 units.
    return new XMLAnchor(path, offset - node.getStartOffset() - 1);
  }
}
