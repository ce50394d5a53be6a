package com.valtevik.webapp.ce.impl.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.valtevik.webapp.ce.impl.AttributeValue;
import com.valtevik.webapp.ce.impl.CollaborationException;

public class SharedModelTest {
  /** The newest visible value wins (ties go to the lower peer); hiding it shows the one before; unknown ones fail. */
  @Test
  public void sharedValueResolvesConcurrentSettings() throws Exception {
    CemValue value = new CemValue("a", 0, 0);
    assertTrue(Assignment.create("a", 0, 0, true) instanceof InitialAssignment);
    // Both settings carry 5. c comes from peer 2 and b from peer 1.
    value.setValue("c", 2, 5);
    value.setValue("b", 1, 5);
    // The tie at 5 goes to the lower peer, 1, so b wins.
    assertEquals("b", value.getValue());
    // Hiding b brings back c, the setting before it.
    value.hide(1, 5);
    assertEquals("c", value.getValue());
    value.show(1, 5);
    assertEquals("b", value.getValue());
    try {
      value.hide(3, 9);
      fail();
    } catch (Exception expected) {
      assertTrue(expected instanceof CollaborationException);
    }
  }

  /** A shared element is written with the attributes that have a value. */
  @Test
  public void xmlNodeWritten() throws Exception {
    XmlNode node = new XmlNode("p", 0, 1, 1);
    node.setAttribute("id", new AttributeValue("x&y"), 1, 2);
    node.setAttribute("class", new AttributeValue("c"), 1, 3);
    node.hideNamedValue("class", 1, 3);
    // The & is escaped, and class is left out while it is hidden.
    assertEquals("<p id=\"x&amp;y\"></p>", node.toXml());
    node.showNamedValue("class", 1, 3);
    assertEquals("c", node.getAttribute("class").getValue());
    // A "#reference" node writes nothing.
    assertEquals("", new XmlNode("#reference", 7, 1, 1).toXml());
  }

  /** Two character nodes are joined into one chunk node in their place in the list. */
  @Test
  public void charactersJoinedIntoChunk() {
    ItemNode head = SingleItemNode.create(1, null, null, null, 0, "head");
    SingleItemNode a = SingleItemNode.create(1, head, head, null, 1, 'a');
    SingleItemNode b = SingleItemNode.create(1, head, a, null, 2, 'b');
    ItemNode tail = SingleItemNode.create(1, head, b, null, 3, "tail");
    // Forward links are set by hand so that the list head, a, b, tail is whole before the merge.
    head.setNext(a);
    a.setNext(b);
    b.setNext(tail);
    // a and b are replaced by one chunk, and both head and tail must point at it.
    ItemNode chunk = a.mergeWithNext();
    assertEquals("ab", chunk.getValue());
    assertEquals(2, chunk.getSize());
    assertTrue(chunk.contains(2));
    assertEquals(chunk, head.getNext());
    assertEquals(tail, chunk.getNext());
    assertEquals(chunk, tail.getPrev());
  }
}
