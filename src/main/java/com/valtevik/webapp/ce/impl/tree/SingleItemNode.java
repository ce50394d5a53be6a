/*
 * Base for list item nodes of size one, where start and end share one value and position and last
 * position share another, and identity is the start plus clientId pair. The static factory picks a
 * character node for Character values and an object node otherwise, and gives ListReferenceHolder
 * values a reference to the list argument at offset 0. cloneInPlace swaps a SingleItemNodeClone
 * into the prev/next chain in place of this node.
 */
package com.valtevik.webapp.ce.impl.tree;

import com.google.common.base.Objects;

import java.io.Serializable;

abstract class SingleItemNode implements ItemNode {
  
  private static final long serialVersionUID = 1L;
  
  private long start;
  
  private int position;
  
  private long clientId;
  
  /**
   * The links are transient, so they are null after deserialization.
   */
  transient ItemNode prev;
  
  transient ItemNode next;
  
  protected SingleItemNode(long clientId, ItemNode prev, ItemNode next, long start) {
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
  
  /**
   * 
   * @return 1
   */
  @Override
  public int getSize() {
    return 1;
  }

  @Override
  public long getClientId() {
    return this.clientId;
  }

  @Override
  public long getStart() {
    return start;
  }
  
  @Override
  public long getEnd() {
    return getStart();
  }

  /**
   * The test matches only the exact start: a node at 7 contains 7 but not 8.
   */
  @Override
  public boolean contains(long position) {
    // Only on position
    return position == this.start;
  }
  
  @Override
  public int getPosition() {
    return this.position;
  }

  @Override
  public int getLastPosition() {
    return getPosition();
  }

  @Override
  public void setPosition(int position) {
    this.position = position;
  }

  @Override
  public void setNext(ItemNode next) {
    this.next = next;
  }

  @Override
  public void setPrev(ItemNode prev) {
    this.prev = prev;
  }

  /**
   * The list argument is only used for ListReferenceHolder values. A null value is not an instance
   * of anything, so it becomes an ObjectItemNode.
   */
  public static SingleItemNode create(long clientId, ItemNode list, ItemNode prev, ItemNode next, long start, Serializable value) {
    if(value instanceof Character) {
      return new CharItemNode(clientId, prev, next, start, (Character)value);
    } else {
      // The holder is updated before the node is built, and its reference targets the list
      // argument at offset 0, not the new node.
      if (value instanceof ListReferenceHolder) {
        ((ListReferenceHolder)value).setReference(new ListReference(list, 0));
      }
      return new ObjectItemNode(clientId, prev, next, start, value);
    }
  }
  
  @Override
  public boolean equals(Object obj) {
    if(obj instanceof SingleItemNode) {
      // Compare start and clientId
      SingleItemNode other = (SingleItemNode)obj;
      // Value and position are ignored, matching hashCode, which uses start only.
      return other.start == this.start && other.clientId == this.clientId;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.start);
  }
  
  @Override
  public String toString() {
    return "SingleItemNode: " + getValue() + "(" + position + ")";
  }

  @Override
  public int comparePosition(ItemNode other) {
    // The plain int difference of positions gives the ordering sign.
    return this.getPosition() - other.getPosition();
  }

  
  @Override
  public ItemNode cloneInPlace() {
    // The clone copies client id, links, start and position, then takes this node's place. This
    // node's links end up pointing only at the clone, so both prev and next must be non-null
    // beforehand.
    SingleItemNodeClone myClone = new SingleItemNodeClone(this.clientId, this.prev, this.next, this.start, this.position);
    
    // Take my place
    this.prev.setNext(myClone);
    this.next.setPrev(myClone);

    // Forget prev and next !
    this.prev = myClone;
    this.next = myClone;
    
    return myClone;
  }
  
  @Override
  public boolean isMerged() {
    return false;
  }

  
  /**
   * By default do nothing. Character nodes override this.
   */
  @Override
  public void writeChars(char[] cbuf, int offset) {
    // Do Nothing
  }
  
}
