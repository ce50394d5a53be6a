package com.valtevik.webapp.ce.impl.tree;

/** Builds a chunk node of characters. */
class ItemNodeBuilder {
  private long clientId;
  private ItemNode prev;
  private ItemNode next;
  private long start;
  private int offset;
  private int length;
  private char[] content;
  private int position;
  private ListReference context;

  ItemNodeBuilder clientId(long clientId) {
    this.clientId = clientId;
    return this;
  }

  ItemNodeBuilder prev(ItemNode prev) {
    this.prev = prev;
    return this;
  }

  ItemNodeBuilder next(ItemNode next) {
    this.next = next;
    return this;
  }

  ItemNodeBuilder start(long start) {
    this.start = start;
    return this;
  }

  ItemNodeBuilder offset(int offset) {
    this.offset = offset;
    return this;
  }

  ItemNodeBuilder length(int length) {
    this.length = length;
    return this;
  }

  ItemNodeBuilder content(char[] content) {
    this.content = content;
    return this;
  }

  ItemNodeBuilder position(int position) {
    this.position = position;
    return this;
  }

  ItemNodeBuilder context(ListReference context) {
    this.context = context;
    return this;
  }

  ItemNode build() {
    // Always builds a character chunk; a field left unset keeps its Java default, 0 or null.
    return new CharChunkItemNode(clientId, prev, next, start, content, offset, length, position, context);
  }
}
