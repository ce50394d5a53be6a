/*
 * Checks that SerializableList accepts Strings and PersistentObject elements and refuses others on
 * add, addAll and construction with InvalidPersistentObjRuntimeException. It also checks that
 * clone copies persistent elements through their own clone while reusing Strings as they are.
 */
package ro.dalvetec.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class SerializableListTest {

  static class Item implements PersistentObject {
    final String value;
    Item(String value) {
      this.value = value;
    }
    public Object clone() {
      // Returns a new instance, so the clone test can tell a copied element from the original by
      // identity.
      return new Item(value);
    }
    public void checkValid() {
    }
    public String[] getNotPersistentFieldNames() {
      return null;
    }
  }

  @Test
  public void refusesElementsThatAreNotSerializableAndStaysUnchanged() {
    SerializableList<Object> list = new SerializableList<>();
    list.add("text");
    list.add(new Item("a"));
    try {
      list.add(new Object());
      fail();
    } catch (InvalidPersistentObjRuntimeException e) {
      // expected
    }
    try {
      // The valid "ok" comes before the bad element, and the final size check expects neither to
      // be kept. So addAll must check every element before adding any of them.
      list.addAll(Arrays.asList("ok", new Object()));
      fail();
    } catch (InvalidPersistentObjRuntimeException e) {
      // expected
    }
    try {
      new SerializableList<Object>(Arrays.asList(new Object()));
      fail();
    } catch (InvalidPersistentObjRuntimeException e) {
      // expected
    }
    // Two elements: "text" and the Item, unchanged by the three refused calls.
    assertEquals(2, list.size());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void cloneCopiesPersistentElements() {
    SerializableList<Object> list = new SerializableList<>();
    Item item = new Item("a");
    list.add(item);
    list.add("text");
    SerializableList<Object> copy = (SerializableList<Object>) list.clone();
    assertNotSame(item, copy.get(0));
    assertEquals("a", ((Item) copy.get(0)).value);
    assertSame("text", copy.get(1));
  }
}
