package com.valtevik.webapp.ce.impl.tree;

/** A node of one item with a value. */
abstract class BaseSingleItemNode extends SingleItemNode {
  private static final long serialVersionUID = 1L;

  protected BaseSingleItemNode(long clientId, ItemNode prev, ItemNode next, long start) {
    super(clientId, prev, next, start);
  }

  /** The list the node is in (its first node, reached through the previous links) and the node's position in it. */
  protected ListReference getContext() {
    ItemNode first = this;
    // Stopping when the previous link leads back to this node ends the walk on a cycle through it.
    while (first.getPrev() != null && first.getPrev() != this) {
      first = first.getPrev();
    }
    // The offset is this node's own position, not a count of steps from the first node.
    return new ListReference(first, getPosition());
  }
}
