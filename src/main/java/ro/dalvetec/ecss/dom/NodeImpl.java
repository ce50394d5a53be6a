package ro.dalvetec.ecss.dom;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import ro.dalvetec.ecss.extensions.api.Content;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * A node of the document tree. Its start and end markers are positions in the content of its document, so they
 * follow every edit; the characters between them are the node's text and the markers of its children.
 */
public abstract class NodeImpl implements AuthorNode {
  /**
   * Set by appendChild and by NodeCopier. It stays null for a document and for a node not yet
   * attached.
   */
  NodeImpl parent;
  /** The children, for the node types that have them (document, element, reference); null for the others. */
  final List<NodeImpl> children;
  private Content content;
  private Position start;
  private Position end;

  protected NodeImpl(boolean hasChildren) {
    // The list exists only for types that take children, and is never replaced.
    children = hasChildren ? new ArrayList<>() : null;
  }

  public void setContentRange(Content content, int startOffset, int endOffset) throws BadLocationException {
    this.content = content;
    this.start = content.createPosition(startOffset);
    this.end = content.createPosition(endOffset);
  }

  /** Adds a child after the existing ones (the builder adds nodes in document order). */
  public void appendChild(NodeImpl child) {
    children.add(child);
    child.parent = this;
  }

  public Content getContent() {
    return content;
  }

  @Override
  public int getStartOffset() {
    return start.getOffset();
  }

  @Override
  public int getEndOffset() {
    return end.getOffset();
  }

  @Override
  public NodeImpl getParent() {
    return parent;
  }

  /** The nearest element above this node, or null at document level. */
  public ElementNode getParentElement() {
    return parent instanceof ElementNode ? (ElementNode) parent : null;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public List getContentNodes() {
    // A read-only view. Childless node types give an empty list.
    return children == null ? Collections.emptyList() : Collections.unmodifiableList(children);
  }

  @Override
  public AuthorDocument getOwnerDocument() {
    NodeImpl n = this;
    // Walks up to the root. A subtree not attached under a document gives null.
    while (n.parent != null) {
      n = n.parent;
    }
    return n instanceof DocumentImpl ? (DocumentImpl) n : null;
  }

  @Override
  public String getDisplayName() {
    return getName();
  }

  @Override
  public boolean isDescendentOf(AuthorNode node) {
    // The walk starts at the parent, so a node is never its own descendant.
    for (NodeImpl p = parent; p != null; p = p.parent) {
      if (p == node) {
        return true;
      }
    }
    return false;
  }

  /** The text of the node: the characters between its markers, without the markers and texts of inner comments and PIs. */
  @Override
  public String getTextContent() throws BadLocationException {
    StringBuilder sb = new StringBuilder();
    appendText(sb);
    return sb.toString();
  }

  void appendText(StringBuilder sb) throws BadLocationException {
    // +1 skips the node's own start marker.
    int o = getStartOffset() + 1;
    if (children != null) {
      for (NodeImpl child : children) {
        // Text run before this child's start marker. Example: element markers at 10 and 20 with a
        // child at 12..15 gives the runs 11 and 16..19.
        sb.append(content.getString(o, child.getStartOffset() - o));
        child.appendText(sb);
        // The next run starts after the child's end marker.
        o = child.getEndOffset() + 1;
      }
    } else if (getType() == NODE_TYPE_COMMENT || getType() == NODE_TYPE_PI) {
      return;
    }
    // Trailing run up to, but not including, the end marker.
    sb.append(content.getString(o, getEndOffset() - o));
  }

  @Override
  public URL getXMLBaseURL() {
    URL base = null;
    if (parent != null) {
      // The base is inherited first. A system ID that is not a URL leaves the document without a
      // base.
      base = parent.getXMLBaseURL();
    } else if (this instanceof DocumentImpl && ((DocumentImpl) this).getSystemID() != null) {
      try {
        base = new URL(((DocumentImpl) this).getSystemID());
      } catch (MalformedURLException e) {
        base = null;
      }
    }
    if (this instanceof ElementImpl) {
      AttrValue xmlBase = ((ElementImpl) this).getAttribute("xml:base");
      if (xmlBase != null) {
        try {
          // A relative xml:base resolves against the inherited base. With no inherited base it
          // must be absolute to count.
          base = base == null ? new URL(xmlBase.getValue()) : new URL(base, xmlBase.getValue());
        } catch (MalformedURLException e) {
          // An xml:base that is not a URL leaves the inherited base.
        }
      }
    }
    return base;
  }

  @Override
  public String toString() {
    // A node whose range was never set prints "-" instead of offsets.
    return getName() + "[" + (start == null ? "-" : getStartOffset() + ", " + getEndOffset()) + "]";
  }
}
