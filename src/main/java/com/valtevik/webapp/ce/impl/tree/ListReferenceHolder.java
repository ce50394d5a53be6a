package com.valtevik.webapp.ce.impl.tree;

/** A list item value that keeps a reference to the list it is in. */
public interface ListReferenceHolder {
  /**
   * Receives the list, by its first node, and the offset of the value in it.
   */
  void setReference(ListReference reference);
}
