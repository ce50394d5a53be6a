/*
 * Checks PersistentObjectChecker against small PersistentObject classes: one whose fields are all
 * of accepted kinds, a subclass that adds a plain Object field, and one that extends a class that
 * is not persistent. The tests expect transient and excluded fields to be skipped and an Object
 * field to raise WrongFieldTypeException. A non-persistent superclass should raise an
 * XmlSerializerException naming that superclass.
 */
package ro.dalvetec.options;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

public class PersistentObjectCheckerTest {

  public static class Good implements PersistentObject {
    int count;
    String name;
    File file;
    SerializableList<Good> children;
    transient Object cache;
    /**
     * Typed Object yet accepted, because getNotPersistentFieldNames lists it.
     */
    Object excluded;
    public Object clone() {
      return new Good();
    }
    public void checkValid() {
    }
    public String[] getNotPersistentFieldNames() {
      return new String[] {"excluded"};
    }
  }

  public static class WithObject extends Good {
    /**
     * This field is not in the inherited exclusion list, so the checker must reject it.
     */
    Object value;
  }

  public static class Plain {
    int x;
  }

  public static class OverPlain extends Plain implements PersistentObject {
    public Object clone() {
      return this;
    }
    public void checkValid() {
    }
    public String[] getNotPersistentFieldNames() {
      return null;
    }
  }

  @Test
  public void acceptsAllowedFieldTypesAndSkipsExcludedOnes() throws Exception {
    PersistentObjectChecker.checkPersistent(Good.class);
    // A transient field is refused even when the exclusion list is null.
    assertFalse(PersistentObjectChecker.isAllowed(Good.class.getDeclaredField("cache"), null));
    assertFalse(PersistentObjectChecker.isAllowed(Good.class.getDeclaredField("excluded"), new String[] {"excluded"}));
    assertTrue(PersistentObjectChecker.isAllowed(Good.class.getDeclaredField("name"), new String[] {"excluded"}));
  }

  @Test(expected = WrongFieldTypeException.class)
  public void refusesAnObjectField() throws Exception {
    PersistentObjectChecker.checkPersistent(WithObject.class);
  }

  @Test
  public void refusesASuperclassThatIsNotPersistent() throws Exception {
    try {
      PersistentObjectChecker.checkPersistent(OverPlain.class);
      fail();
    } catch (XmlSerializerException e) {
      assertTrue(e.getMessage().contains("Plain"));
    }
  }
}
