package com.valtevik.webapp.ce.impl.tree;

import java.io.Serializable;

/**
 * An item of a shared list (a character or an object, or a chunk of characters merged into one node), linked to
 * its neighbours. Each item has an identity (the client that made it and its start id) and a position in the list.
 */
public interface ItemNode extends Serializable {
  ItemNode getNext();

  ItemNode getPrev();

  void setPrev(ItemNode prev);

  void setNext(ItemNode next);

  long getClientId();

  long getStart();

  long getEnd();

  boolean contains(long id);

  int getPosition();

  int getLastPosition();

  void setPosition(int position);

  int comparePosition(ItemNode other);

  /**
   * Single-item nodes count 1; chunks and their clones count their characters.
   */
  int getSize();

  Serializable getValue();

  /**
   * The offset counts from the node's first item; single-item nodes ignore it.
   */
  Serializable getValueAt(int offset);

  boolean isCharacter();

  /**
   * True for chunk nodes and their clones.
   */
  boolean isMerged();

  /** Writes the node's characters into the buffer from the offset (a terminating zero after them if there is room). */
  void writeChars(char[] cbuf, int offset);

  /** Puts a clone of the node's identity in its place in the list and returns it. */
  ItemNode cloneInPlace();

  /** Joins the node with the following character node into one chunk node, put in their place; null when it cannot. */
  ItemNode mergeWithNext();
}
