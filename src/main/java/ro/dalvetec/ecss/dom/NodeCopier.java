package ro.dalvetec.ecss.dom;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.dom.content.ContentImpl;
import ro.dalvetec.ecss.extensions.api.Content;

/** Copies nodes: whole subtrees into another content, or one node alone (with its ancestors) into a new document. */
public final class NodeCopier {
  private NodeCopier() {
  }

  /**
   * Copies the node without its children into a new document over the given content. With ancestors, the copy
   * sits under copies of its ancestor elements (without their other children), so it keeps its namespace context.
   * A document node is copied as a new document with the same prolog. Returns the copy of the node.
   */
  public static NodeImpl copyNode(NodeImpl node, ContentImpl content, boolean withAncestors) throws BadLocationException {
    DocumentImpl owner = (DocumentImpl) node.getOwnerDocument();
    DocumentImpl doc = new DocumentImpl(owner.getSystemID(), owner.getDocumentTypeInfo(), owner.getExternalDTDInfo(),
        content);
    doc.setEncoding(owner.getEncoding());
    if (node == owner) {
      return doc;
    }
    List<NodeImpl> chain = new ArrayList<>();
    // Ancestors are collected outermost first and stop below the document node. Without ancestors
    // the chain holds only the node.
    for (NodeImpl n = withAncestors ? node.parent : null; n != null && n != owner; n = n.parent) {
      chain.add(0, n);
    }
    chain.add(node);
    NodeImpl parent = doc;
    // Offset 0 is the new document's start marker, so the first copy starts at 1.
    int offset = 1;
    for (NodeImpl n : chain) {
      NodeImpl copy = shallowCopy(n);
      // Each copy gets a start marker at offset and an end marker at offset + 1. The next copy
      // goes in at offset + 1, between this copy's two markers.
      content.insertChars(offset, DocumentImpl.NODE_PLACEHOLDER_CHARS, 0, 2);
      copy.setContentRange(content, offset, offset + 1);
      // Only childless nodes (comments, PIs, CDATA) bring their text, taken from between their
      // markers. Elements and references are copied empty.
      if (n.children == null) {
        String text = n.getContent().getString(n.getStartOffset() + 1, n.getEndOffset() - n.getStartOffset() - 1);
        content.insertString(offset + 1, text);
      }
      parent.children.add(copy);
      copy.parent = parent;
      parent = copy;
      offset++;
    }
    // The last copy made is the copy of the node itself.
    return parent;
  }

  /** Copies the node and its subtree into the content: offsets move by delta (copy offset = offset + delta). */
  public static NodeImpl copySubtree(NodeImpl node, Content content, int delta) throws BadLocationException {
    NodeImpl copy = shallowCopy(node);
    // Positions are created in the target content. A child is copied after its parent and appended
    // in the original order.
    copy.setContentRange(content, node.getStartOffset() + delta, node.getEndOffset() + delta);
    if (node.children != null) {
      for (NodeImpl child : node.children) {
        NodeImpl c = copySubtree(child, content, delta);
        c.parent = copy;
        copy.children.add(c);
      }
    }
    return copy;
  }

  /** A copy of the node alone: name, namespace, attributes and pseudo-classes, no offsets and no children. */
  static NodeImpl shallowCopy(NodeImpl node) {
    NodeImpl copy;
    // Subclasses are tested before their bases: ReferenceNodeImpl extends ElementImpl and
    // ProcessingInstructionImpl extends CommentImpl.
    if (node instanceof ReferenceNodeImpl) {
      copy = new ReferenceNodeImpl(node.getName(), ((ReferenceNodeImpl) node).isError());
    } else if (node instanceof ElementImpl) {
      copy = new ElementImpl(node.getName(), ((ElementImpl) node).getLocalName());
    } else if (node instanceof ProcessingInstructionImpl) {
      copy = new ProcessingInstructionImpl();
    } else if (node instanceof CommentImpl) {
      // The type is passed on so a CDATA section stays CDATA.
      copy = new CommentImpl(node.getType());
    } else {
      throw new IllegalArgumentException("A document is not copied as a subtree node");
    }
    // References are ElementImpl too, so they take namespace and attributes as well. putAll copies
    // the map entries, and the attribute values are shared with the original.
    if (node instanceof ElementImpl) {
      ((ElementImpl) copy).setNamespace(((ElementImpl) node).getNamespace());
      ((ElementImpl) copy).attributes.putAll(((ElementImpl) node).attributes);
    }
    return copy;
  }
}
