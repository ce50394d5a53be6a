package com.valtevik.webapp.ce.impl.tree;

import java.io.Serializable;

/** The identity (client, ids, size, position) of a chunk node, put in its place in the list; it holds no values. */
class MultiItemNodeClone extends MultiItemNode {
  private static final long serialVersionUID = 1L;
  private final int size;

  MultiItemNodeClone(long clientId, ItemNode prev, ItemNode next, long start, int size, int position) {
    super(clientId, prev, next, start);
    // Keeps the chunk's size and position though every value reads as null.
    this.size = size;
    setPosition(position);
  }

  @Override
  public int getSize() {
    return size;
  }

  @Override
  public ListItem getItem(int offset) {
    return new ListItem(this, offset);
  }

  @Override
  public Serializable getValue() {
    return null;
  }

  @Override
  public Serializable getValueAt(int offset) {
    return null;
  }

  @Override
  public boolean isCharacter() {
    // Reports false so CharChunkItemNode.mergeWithNext does not absorb the clone.
    return false;
  }

  @Override
  public boolean isMerged() {
    return true;
  }

  @Override
  public void writeChars(char[] cbuf, int offset) {
    // A clone holds no characters.
  }

  @Override
  public ItemNode mergeWithNext() {
    return null;
  }
}
