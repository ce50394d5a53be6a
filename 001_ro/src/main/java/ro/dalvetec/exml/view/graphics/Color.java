package ro.dalvetec.exml.view.graphics;

/**
 * A colour of the diagram views, independent of AWT and SWT.
 */
public class Color {
  /**
   * White.
   */
  public static final Color COLOR_WHITE = new Color(255, 255, 255);

  private final int red;
  private final int green;
  private final int blue;

  /**
   * @param red Red, 0-255.
   * @param green Green, 0-255.
   * @param blue Blue, 0-255.
   */
  public Color(int red, int green, int blue) {
    this.red = red;
    this.green = green;
    this.blue = blue;
  }

  public int getRed() {
    return red;
  }

  public int getGreen() {
    return green;
  }

  public int getBlue() {
    return blue;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Color)) {
      return false;
    }
    Color c = (Color) obj;
    return red == c.red && green == c.green && blue == c.blue;
  }

  @Override
  public int hashCode() {
    return (red << 16) | (green << 8) | blue;
  }

  @Override
  public String toString() {
    return "Color[" + red + "," + green + "," + blue + "]";
  }
}
