package com.valtevik.webapp.ce.impl.tree;

import java.io.Serializable;

/** The identity (client, id, position) of a single item node, put in its place in the list; it holds no value. */
class SingleItemNodeClone extends SingleItemNode {
  private static final long serialVersionUID = 1L;

  SingleItemNodeClone(long clientId, ItemNode prev, ItemNode next, long start, int position) {
    super(clientId, prev, next, start);
    // Keeps the node's place and identity; its value reads as null.
    setPosition(position);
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
  public ItemNode mergeWithNext() {
    return null;
  }
}
