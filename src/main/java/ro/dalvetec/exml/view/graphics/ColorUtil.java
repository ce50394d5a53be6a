package ro.dalvetec.exml.view.graphics;

/**
 * Colour helpers.
 */
public class ColorUtil {

  /**
   * @return The colour half way between the two colours.
   */
  public static Color blend(Color c1, Color c2) {
    // Integer division truncates, so blending 0 and 255 gives 127. The result is always opaque,
    // whatever the alpha of either input.
    return new Color((c1.getRed() + c2.getRed()) / 2, (c1.getGreen() + c2.getGreen()) / 2,
        (c1.getBlue() + c2.getBlue()) / 2);
  }
}
