package ro.dalvetec.ecss.dom;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.dom.content.ContentImpl;
import ro.dalvetec.ecss.extensions.api.Content;

/**
 * A contiguous run of one parent's content (its text and whole children) taken out of a document, or put into it.
 * Every change of the tree goes through these two steps, so an edit is undone by the opposite step on the same
 * nodes. Offsets are content offsets; ranges are inclusive.
 */
public final class ContentPiece {
  private final NodeImpl parent;
  private final int offset;
  private final ContentImpl content;
  private final List<NodeImpl> nodes;

  public ContentPiece(NodeImpl parent, int offset, ContentImpl content, List<NodeImpl> nodes) {
    this.parent = parent;
    this.offset = offset;
    this.content = content;
    this.nodes = nodes;
  }

  public NodeImpl getParent() {
    return parent;
  }

  public int getOffset() {
    return offset;
  }

  public ContentImpl getContent() {
    return content;
  }

  public List<NodeImpl> getNodes() {
    return nodes;
  }

  /** The innermost node that holds the offset: its start marker is before the offset and its end marker at or after. */
  public static NodeImpl getNodeAt(DocumentImpl doc, int offset) throws BadLocationException {
    // The document's end offset itself is allowed.
    if (offset < 0 || offset > doc.getEndOffset()) {
      throw new BadLocationException("Offset outside the document: " + offset, offset);
    }
    NodeImpl node = doc;
    boolean found = true;
    // found is set only when a child matched. Each pass descends one level and stops at a node
    // with no matching child or with no child list.
    while (found && node.children != null) {
      found = false;
      for (NodeImpl child : node.children) {
        // A node's start marker belongs to its parent. For a child with markers at 5 and 9,
        // offsets 6 to 9 resolve inside it and offset 5 resolves to the parent.
        if (child.getStartOffset() < offset && offset <= child.getEndOffset()) {
          node = child;
          found = true;
          break;
        }
      }
    }
    return node;
  }

  /** Takes [start, end] out of the parent; the range holds only the parent's text and whole children. */
  public static ContentPiece remove(NodeImpl parent, int start, int end) throws BadLocationException {
    ContentImpl docContent = (ContentImpl) parent.getContent();
    ContentImpl pieceContent = new ContentImpl();
    // The text is copied before anything moves, so the piece keeps the same characters, including
    // the markers of the children it takes.
    pieceContent.insertString(0, docContent.getString(start, end - start + 1));
    List<NodeImpl> removed = new ArrayList<>();
    if (parent.children != null) {
      // The loop runs over a copy because children are removed from the live list inside it.
      for (NodeImpl child : new ArrayList<>(parent.children)) {
        if (child.getStartOffset() >= start && child.getEndOffset() <= end) {
          // The offsets shift by -start so the piece begins at 0. A child at [12, 15] taken from
          // start 10 lands at [2, 5].
          relocate(child, pieceContent, -start);
          parent.children.remove(child);
          child.parent = null;
          removed.add(child);
        } else if (child.getStartOffset() <= end && child.getEndOffset() >= start) {
          throw new BadLocationException("The range cuts the node " + child.getName(), start);
        }
      }
    }
    // The document text goes last, once every removed child's old offsets have been read.
    docContent.removeChars(start, end - start + 1);
    return new ContentPiece(parent, start, pieceContent, removed);
  }

  /** Puts the piece back (or in for the first time) at its offset in its parent; its nodes move into the document. */
  public void insert() throws BadLocationException {
    ContentImpl docContent = (ContentImpl) parent.getContent();
    // Same rule as getNodeAt: the offset must be after the parent's start marker and at or before
    // its end marker.
    if (offset <= parent.getStartOffset() || offset > parent.getEndOffset()) {
      throw new BadLocationException("Offset outside the parent node: " + offset, offset);
    }
    if (parent.children == null && !nodes.isEmpty()) {
      throw new BadLocationException("Nodes cannot go inside " + parent.getName(), offset);
    }
    int index = 0;
    if (parent.children != null) {
      // Finds the first child starting at or after the offset, so the inserted nodes keep document
      // order among their siblings.
      while (index < parent.children.size() && parent.children.get(index).getStartOffset() < offset) {
        index++;
      }
    }
    // The text goes in first; relocate then adds the offset to positions relative to the piece. A
    // node at [2, 5] inserted at 10 lands at [12, 15].
    docContent.insertString(offset, content.getString(0, content.getLength()));
    for (NodeImpl node : nodes) {
      relocate(node, docContent, offset);
      parent.children.add(index++, node);
      node.parent = parent;
    }
  }

  private static void relocate(NodeImpl node, Content content, int delta) throws BadLocationException {
    // The node's new range is computed from its own offsets before any of its children move.
    int start = node.getStartOffset() + delta;
    int end = node.getEndOffset() + delta;
    if (node.children != null) {
      for (NodeImpl child : node.children) {
        relocate(child, content, delta);
      }
    }
    node.setContentRange(content, start, end);
  }

  /**
   * Copies [start, end] of the parent into the content and the node list: whole children as copies, children cut
   * by the range as copies that hold only the part inside it.
   */
  public static void copyRange(NodeImpl parent, int start, int end, ContentImpl into, List<NodeImpl> out,
      NodeImpl outParent) throws BadLocationException {
    Content src = parent.getContent();
    int o = start;
    if (parent.children != null) {
      for (NodeImpl child : parent.children) {
        if (child.getEndOffset() < start || child.getStartOffset() > end) {
          continue;
        }
        if (child.getStartOffset() < start && child.getEndOffset() > end) {
          // The range lies inside this child: its ancestors are not part of the copy.
          copyRange(child, start, end, into, out, outParent);
          return;
        }
        // This is the parent's text between the last copied position and the child's start marker.
        // The length is clamped to 0 when o is already past the marker.
        into.insertString(into.getLength(), src.getString(o, child.getStartOffset() - o > 0 ? child.getStartOffset() - o : 0));
        int at = into.getLength();
        NodeImpl copy;
        if (child.getStartOffset() >= start && child.getEndOffset() <= end) {
          into.insertString(at, src.getString(child.getStartOffset(), child.getEndOffset() - child.getStartOffset() + 1));
          // A delta of at - start of the child places the copy's first marker at at.
          copy = NodeCopier.copySubtree(child, into, at - child.getStartOffset());
        } else {
          copy = NodeCopier.shallowCopy(child);
          // A child cut by the range gets fresh markers in the copy, and only its part inside the
          // range goes between them.
          into.insertString(at, "\0");
          // The range is clipped to inside the child's markers. For range [3, 10] and a child at
          // [8, 12], the call copies [9, 10].
          copyRange(child, Math.max(start, child.getStartOffset() + 1), Math.min(end, child.getEndOffset() - 1), into,
              copy.children, copy);
          into.insertString(into.getLength(), "\0");
          copy.setContentRange(into, at, into.getLength() - 1);
        }
        copy.parent = outParent;
        out.add(copy);
        // Moves o past this child's end marker so the next text run starts after it.
        o = Math.max(o, child.getEndOffset() + 1);
      }
    }
    // Copies the parent's trailing text up to end, if there is any.
    if (o <= end) {
      into.insertString(into.getLength(), src.getString(o, end - o + 1));
    }
  }

  /**
   * The runs to take out to delete [start, end]: in each node, its text and whole children in the range; children
   * cut by the range keep their markers and lose the part inside. Listed in document order.
   */
  public static void collectRuns(NodeImpl parent, int start, int end, List<int[]> runs, List<NodeImpl> parents) {
    int runStart = start;
    if (parent.children != null) {
      for (NodeImpl child : parent.children) {
        if (child.getEndOffset() < start || child.getStartOffset() > end) {
          continue;
        }
        // Only children cut by the range split the current run. Whole children stay in it and go
        // out together with the parent's text.
        if (child.getStartOffset() < start || child.getEndOffset() > end) {
          if (runStart < child.getStartOffset()) {
            runs.add(new int[] {runStart, child.getStartOffset() - 1});
            parents.add(parent);
          }
          // The cut child's own runs come after the parent's run before it, which keeps the list
          // in document order. Range [3, 10] on a child at [8, 12] recurses with [9, 10].
          collectRuns(child, Math.max(start, child.getStartOffset() + 1), Math.min(end, child.getEndOffset() - 1), runs,
              parents);
          // The child's end marker stays, so the next run of the parent resumes after it.
          runStart = child.getEndOffset() + 1;
        }
      }
    }
    if (runStart <= end) {
      runs.add(new int[] {runStart, end});
      parents.add(parent);
    }
  }
}
