package ro.dalvetec.util;

/**
 * Null-safe equality test.
 */
public class Equaler {

  /**
   * @return <code>true</code> when both objects are null or equal.
   */
  public static boolean verifyEquals(Object o1, Object o2) {
    // o1's equals decides, so the order of the arguments can matter.
    return o1 == null ? o2 == null : o1.equals(o2);
  }
}
