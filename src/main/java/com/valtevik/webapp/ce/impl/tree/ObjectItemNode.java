package com.valtevik.webapp.ce.impl.tree;

import com.google.common.base.Objects;

import java.io.Serializable;

/**
 * A single-item node whose value is any Serializable object; it never splits.
 */
class ObjectItemNode extends BaseSingleItemNode {

  private static final long serialVersionUID = -8730022896478828406L;
  
  private Serializable value;
  
  public ObjectItemNode(long clientId, ItemNode prev, ItemNode next, 
      long start, Serializable object) {
    super(clientId, prev, next, start);
    this.value = object;
  }
  
  /**
   * Get object value.
   * <p>
   * The size of this piece is 1, so we always return the element on
   * position 0.
   * </p>
   */
  @Override
  public Serializable getValueAt(int offset) {
    // Ignore offset, the size of an object node is 1 !
    return this.value;
  }
  
  @Override
  public Serializable getValue() {
    return this.value;
  }

  @Override
  public boolean equals(Object obj) {
    if(super.equals(obj)) {
      if(obj instanceof ObjectItemNode) {
        ObjectItemNode other = (ObjectItemNode) obj;
        // Beyond start and clientId, object nodes must also hold equal values, null counting as
        // equal to null.
        return Objects.equal(this.getValue(), other.getValue());
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.getStart());
  }

  @Override
  public boolean isCharacter() {
    return false;
  }
  
  @Override
  public ItemNode mergeWithNext() {
    // Object nodes cannot merge with a neighbour, so there is no chunk to return.
    return null;
  }
}
