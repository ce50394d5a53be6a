package ro.dalvetec.exml.view;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import ro.dalvetec.exml.view.graphics.Color;
import ro.dalvetec.exml.view.graphics.Graphics;

/**
 * Diagram graphics drawing on an AWT (or any Java2D, such as SVG) graphics.
 */
public class AwtGraphics implements Graphics {

  private Graphics2D g2d;
  private final boolean antialiasing;

  /**
   * @param component The component drawn on, <code>null</code> when drawing off screen.
   * @param antialiasing <code>true</code> to smooth shapes and text.
   */
  public AwtGraphics(Component component, boolean antialiasing) {
    this.antialiasing = antialiasing;
  }

  /**
   * Must be called before any drawing, since the drawing methods use g2d directly.
   */
  public void setGraphics2D(Graphics2D g2d) {
    this.g2d = g2d;
    // The hint is set on each Graphics2D given, because each one carries its own hints.
    if (antialiasing) {
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }
  }

  public Graphics2D getGraphics2D() {
    return g2d;
  }

  public void setFont(Font hostFont) {
    g2d.setFont(hostFont);
  }

  @Override
  public void setDrawColor(Color color) {
    // Only red, green and blue are copied, so the AWT colour is opaque.
    g2d.setColor(new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue()));
  }

  @Override
  public void fillRect(int x, int y, int width, int height) {
    g2d.fillRect(x, y, width, height);
  }

  @Override
  public void drawRect(int x, int y, int width, int height) {
    g2d.drawRect(x, y, width, height);
  }

  @Override
  public void drawString(String text, int x, int y) {
    g2d.drawString(text, x, y);
  }
}
