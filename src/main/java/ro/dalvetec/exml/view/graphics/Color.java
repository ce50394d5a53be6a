/*
 * Immutable colour value: two constructors fill the four components, the getters read them, and
 * equals and hashCode both use all four, so colours work as map keys.
 */
package ro.dalvetec.exml.view.graphics;

/** A colour with red, green, blue and alpha components (0-255), independent of AWT and SWT. */
public class Color {
  public static final Color COLOR_WHITE = new Color(255, 255, 255);
  public static final Color COLOR_BLACK = new Color(0, 0, 0);
  private final int red;
  private final int green;
  private final int blue;
  private final int alpha;
  /**
   * Leaves out alpha, giving an opaque colour (alpha 255).
   */
  public Color(int red, int green, int blue) { this(red, green, blue, 255); }
  public Color(int red, int green, int blue, int alpha) {
    this.red = red;
    this.green = green;
    this.blue = blue;
    this.alpha = alpha;
  }
  public int getRed() { return red; }
  public int getGreen() { return green; }
  public int getBlue() { return blue; }
  public int getAlpha() { return alpha; }
  @Override
  public boolean equals(Object o) {
    return o instanceof Color && ((Color) o).red == red && ((Color) o).green == green
        && ((Color) o).blue == blue && ((Color) o).alpha == alpha;
  }
  /**
   * Packs alpha, red, green and blue as base-256 digits, one byte each while components stay in
   * 0-255.
   */
  @Override
  public int hashCode() { return ((alpha * 256 + red) * 256 + green) * 256 + blue; }
}
