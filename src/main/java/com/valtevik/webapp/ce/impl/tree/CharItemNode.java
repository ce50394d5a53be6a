/*
 * A list item node holding one character, which it reports as its value, writes into char buffers,
 * and can fuse with the following node into one chunk built by ItemNodeBuilder that takes the
 * place of both in the prev/next chain.
 */
package com.valtevik.webapp.ce.impl.tree;

import com.google.common.base.Objects;

import java.io.Serializable;

class CharItemNode extends BaseSingleItemNode {

  private static final long serialVersionUID = -8730022896478828406L;
  
  private char charValue;

  public CharItemNode(long clientId, ItemNode prev, ItemNode next,  
      long start, char charValue) {
    super(clientId, prev, next, start);
    this.charValue = charValue;
  }

  /**
   * Get character value.
   * @return the character value.
   */
  public Character getCharacter() {
    return Character.valueOf(this.charValue);
  }
  
  /**
   * Get object value.
   * <p>
   * The size of this piece is 1, so we always return the element on
   * position 0
   * </p>
   */
  @Override
  public Serializable getValueAt(int offset) {
    // Ignore offset, we have only one item !
    return this.charValue;
  }

  /**
   * Only the start feeds the hash; equals additionally requires the same character after
   * super.equals passes.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(this.getStart());
  }
  
  @Override
  public boolean equals(Object obj) {
    if(super.equals(obj)) {
      if(obj instanceof CharItemNode) {
        CharItemNode other = (CharItemNode) obj;
        return Objects.equal(this.getCharacter(), other.getCharacter());
      }
    }
    return false;
  }

  @Override
  public boolean isCharacter() {
    return true;
  }
  
  @Override
  public void writeChars(char[] cbuf, int offset) {
    // Writes the character at offset and, when the buffer has room, a '\0' right after it.
    cbuf[offset] = this.charValue;
    if(offset + 1 < cbuf.length) {
      cbuf[offset + 1] = '\0';
    }
  }

  @Override
  public ItemNode mergeWithNext() {
    // a-b-c-d-...
    //  \---/
    //   i j
    ItemNode j = this.next;
    int sizeOfChunk = 1 + j.getSize();
    // The buffer is twice the chunk size: 'a' followed by a one-item j gives sizeOfChunk 2 and a
    // 4-char array, with 'a' at 0, j's characters from index 1, and the remaining slots left as
    // '\0'.
    char[] content = new char[sizeOfChunk * 2];
    content[0] = charValue;
    j.writeChars(content, 1);
    ItemNode chunk = new ItemNodeBuilder()
    .clientId(this.getClientId())
    .prev(this.prev)
    .next(j.getNext())
    .start(this.getStart())
    .offset(0)
    .length(sizeOfChunk)
    .content(content)
    .position(this.getPosition())
    .context(getContext())
    .build(); 
    // Insert the new chunk, forget j
    chunk.getPrev().setNext(chunk);
    chunk.getNext().setPrev(chunk);
    // With the chunk spliced between this.prev and j's old next, both replaced nodes are pointed
    // at the chunk, so neither keeps links to its old neighbours.
    this.prev = chunk;
    this.next = chunk;
    j.setPrev(chunk);
    j.setNext(chunk);
    return chunk;
  }

  @Override
  public Serializable getValue() {
    return this.getCharacter();
  }
}
