package ro.dalvetec.xml.generator;

import java.util.Random;

/**
 * Picks repeat counts and alternatives.
 */
public class RandomPicker {

  private static final Random random = new Random();

  /**
   * @param min The least value.
   * @param max The greatest value, -1 for unbounded.
   * @param preferred The preferred value, -1 for none.
   * @return The preferred value kept within [min, max], or else a random value in [min, max]
   * (an unbounded max counts as min + 1).
   */
  public static int pick(int min, int max, int preferred) {
    if (max == -1) {
      // Example: pick(2, -1, -1) uses 3 as max. pick(0, -1, 5) uses 5, so the preferred count is
      // not cut down.
      max = Math.max(min + 1, preferred);
    }
    if (max < min) {
      max = min;
    }
    if (preferred != -1) {
      return Math.min(Math.max(preferred, min), max);
    }
    // The Random is shared and static, so results differ from run to run.
    return min + random.nextInt(max - min + 1);
  }
}
