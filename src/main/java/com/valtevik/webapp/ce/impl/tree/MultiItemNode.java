/*
 * Common base for list item nodes that span getSize() consecutive values from start. It keeps the
 * client id, an index in the flattened list and prev/next links, and derives the end, containment
 * and last index from the subclass's getSize(). cloneInPlace swaps a clone into the linked chain
 * in place of this node.
 */
package com.valtevik.webapp.ce.impl.tree;

import java.util.Objects;

abstract class MultiItemNode implements ItemNode {

  private static final long serialVersionUID = 3457654368043089L;
  
  private long start;
  
  private int position;
  
  private long clientId;
  
  /**
   * The links are transient, so they are not serialized and are null after deserialization.
   */
  transient ItemNode prev;
  
  transient ItemNode next;
  
  protected MultiItemNode(long clientId, ItemNode prev, ItemNode next, long start) {
    this.clientId = clientId;
    this.prev = prev;
    this.next = next;
    this.start = start;
  }

  /**
   * Next in the peer's space.
   */
  @Override
  public ItemNode getNext() {
    return this.next;
  }

  /**
   * Previous in the peer's space.
   */
  @Override
  public ItemNode getPrev() {
    return this.prev;
  }

  @Override
  public long getClientId() {
    return this.clientId;
  }

  @Override
  public long getEnd() {
    // The end is inclusive: a node starting at 10 with size 3 ends at 12, and contains accepts 10
    // through 12.
    return this.start + this.getSize() - 1L;
  }

  @Override
  public boolean contains(long position) {
    return this.start <= position && position <= this.getEnd();
  }

  @Override
  public long getStart() {
    return this.start;
  }
  
  @Override
  public int getPosition() {
    return this.position;
  }

  @Override
  public int getLastPosition() {
    // This is also inclusive: position 5 and size 3 give a last position of 7.
    return this.position + getSize() - 1;
  }


  @Override
  public void setPosition(int position) {
    this.position = position;
  }

  @Override
  public void setPrev(ItemNode prev) {
    this.prev = prev;    
  }

  @Override
  public void setNext(ItemNode next) {
    this.next = next;
  }

  @Override
  public int comparePosition(ItemNode other) {
    // The position difference is negative, zero or positive as this node sits before, at or after
    // the other.
    return this.position - other.getPosition();
  }

  @Override
  public boolean equals(Object obj) {
    if(obj instanceof MultiItemNode) {
      // Compare the start and the client id
      MultiItemNode other = (MultiItemNode)obj;
      // Identity is the start plus clientId pair, and content and position are ignored; hashCode
      // uses start alone, which stays consistent with this.
      return this.start == other.start && this.clientId == other.clientId; 
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.start);
  }
  
  @Override
  public String toString() {
    return "MultiItemNode: " + getValue() + "(" + position + ")";
  }
  
  public abstract ListItem getItem(int offset);
  
  /**
   * Clone me in place.
   * @return The clone
   */
  @Override
  public ItemNode cloneInPlace() {
    // The clone copies identity, size and position, and the neighbours are relinked to it.
    // Afterwards this node's links point only to the clone. Both prev and next must be non-null.
    MultiItemNodeClone myClone = new MultiItemNodeClone(this.clientId, this.prev, this.next, this.start, this.getSize(), this.position);

    // Take my place
    this.prev.setNext(myClone);
    this.next.setPrev(myClone);

    // Forget prev and next !
    this.prev = myClone;
    this.next = myClone;
    
    return myClone;
  }

}
