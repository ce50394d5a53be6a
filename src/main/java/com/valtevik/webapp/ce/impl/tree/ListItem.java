package com.valtevik.webapp.ce.impl.tree;

import java.io.Serializable;

/** One item of a chunk node: the node and the item's offset in it. */
public class ListItem {
  private final ItemNode node;
  private final int offset;

  public ListItem(ItemNode node, int offset) {
    this.node = node;
    this.offset = offset;
  }

  public ItemNode getNode() {
    return node;
  }

  public int getOffset() {
    return offset;
  }

  public Serializable getValue() {
    // Read through the node, so a clone node gives null.
    return node.getValueAt(offset);
  }
}
