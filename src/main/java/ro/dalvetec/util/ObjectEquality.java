package ro.dalvetec.util;

/**
 * Equality that allows nulls.
 */
public class ObjectEquality {

  public static boolean areEqual(Object a, Object b) {
    // a's equals decides, as in Equaler.verifyEquals.
    return a == null ? b == null : a.equals(b);
  }
}
