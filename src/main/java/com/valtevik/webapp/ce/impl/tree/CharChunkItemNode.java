package com.valtevik.webapp.ce.impl.tree;

import java.io.Serializable;

/** Characters with consecutive ids merged into one node. */
class CharChunkItemNode extends MultiItemNode {
  private static final long serialVersionUID = 1L;
  /**
   * The array can be longer than the chunk; only content[offset, offset + length) belongs to it.
   */
  private final char[] content;
  private final int offset;
  private final int length;
  private final ListReference context;

  CharChunkItemNode(long clientId, ItemNode prev, ItemNode next, long start, char[] content, int offset, int length,
      int position, ListReference context) {
    super(clientId, prev, next, start);
    this.content = content;
    this.offset = offset;
    this.length = length;
    this.context = context;
    setPosition(position);
  }

  ListReference getContext() {
    return context;
  }

  @Override
  public int getSize() {
    return length;
  }

  @Override
  public ListItem getItem(int index) {
    return new ListItem(this, index);
  }

  @Override
  public Serializable getValue() {
    return new String(content, offset, length);
  }

  @Override
  public Serializable getValueAt(int index) {
    // The index counts from the chunk's first character, not from the start of the array.
    return content[offset + index];
  }

  @Override
  public boolean isCharacter() {
    return true;
  }

  @Override
  public boolean isMerged() {
    return true;
  }

  @Override
  public void writeChars(char[] cbuf, int at) {
    System.arraycopy(content, offset, cbuf, at, length);
    // A terminator is written only when the buffer has room after the last character.
    if (at + length < cbuf.length) {
      cbuf[at + length] = '\0';
    }
  }

  /** Takes the following character node in: the chunk and it become one chunk, put in their place. */
  @Override
  public ItemNode mergeWithNext() {
    ItemNode j = getNext();
    if (j == null || !j.isCharacter()) {
      return null;
    }
    // Twice the joined size. Example: a chunk of 3 plus a node of 2 gets a 10-char array.
    char[] joined = new char[(length + j.getSize()) * 2];
    writeChars(joined, 0);
    j.writeChars(joined, length);
    // The new chunk keeps this chunk's client, start, position and context, so it takes the first
    // node's identity.
    ItemNode chunk = new ItemNodeBuilder().clientId(getClientId()).prev(getPrev()).next(j.getNext()).start(getStart())
        .offset(0).length(length + j.getSize()).content(joined).position(getPosition()).context(context).build();
    // Null checks let a merge happen at either end of the list.
    if (chunk.getPrev() != null) {
      chunk.getPrev().setNext(chunk);
    }
    if (chunk.getNext() != null) {
      chunk.getNext().setPrev(chunk);
    }
    return chunk;
  }
}
