package ro.dalvetec.ecss.changetracking;

import ro.dalvetec.ecss.extensions.api.highlights.HighlightPainter;
import ro.dalvetec.exml.view.graphics.Color;

/**
 * Paints a tracked change: its text in the change colour, struck through for a deletion.
 */
public class ChangeTrackingPainter implements HighlightPainter {
  private final Color color;
  private final boolean deletion;

  public ChangeTrackingPainter(Color color, boolean deletion) {
    this.color = color;
    this.deletion = deletion;
  }

  public boolean isDeletion() {
    return deletion;
  }

  /**
   * @param text <code>true</code> for the colour of the text, <code>false</code> for the background
   *          (a lighter tint).
   */
  public Color getPaintColor(boolean text) {
    // Each channel moves three quarters of the way to white, using integer division. For example,
    // (220, 0, 0) gives a background of (247, 192, 192).
    return text ? color
        : new Color(255 - (255 - color.getRed()) / 4, 255 - (255 - color.getGreen()) / 4,
            255 - (255 - color.getBlue()) / 4);
  }
}
