package com.valtevik.webapp.ce.impl.tree;

import java.io.Serializable;

/** Where something sits: a list (its first node) and an offset in it. */
public class ListReference implements Serializable {
  private static final long serialVersionUID = 1L;
  private final ItemNode list;
  private final int offset;

  /**
   * The first node stands for the whole list; the offset is a position in it.
   */
  public ListReference(ItemNode list, int offset) {
    this.list = list;
    this.offset = offset;
  }

  public ItemNode getList() {
    return list;
  }

  public int getOffset() {
    return offset;
  }
}
