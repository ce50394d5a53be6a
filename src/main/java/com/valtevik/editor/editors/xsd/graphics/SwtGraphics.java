package com.valtevik.editor.editors.xsd.graphics;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

import ro.dalvetec.exml.view.graphics.Color;
import ro.dalvetec.exml.view.graphics.Graphics;
import ro.dalvetec.exml.view.graphics.Rectangle;

/**
 * Diagram graphics drawing on an SWT graphics context.
 */
public class SwtGraphics implements Graphics {

  private final GC gc;
  /**
   * Keyed by name, height and style, for example "Serif/9/1"; the same key reuses one SWT font.
   */
  private static final java.util.Map<String, Font> FONTS = new java.util.HashMap<>();
  private boolean drawing = true;

  public SwtGraphics(GC gc) {
    this.gc = gc;
  }

  /**
   * @return The SWT colour for a diagram colour.
   */
  public static org.eclipse.swt.graphics.Color toSwtColor(Color c) {
    return new org.eclipse.swt.graphics.Color(Display.getDefault(), c.getRed(), c.getGreen(), c.getBlue());
  }

  /**
   * @param hostFont The AWT font to draw text with.
   */
  public void setFont(java.awt.Font hostFont) {
    // A bold 12 pixel font at 96 DPI gives height 12 * 72 / 96 = 9 and key "Serif/9/1". A height
    // below 0.5 would round to 0, hence the minimum of 1.
    int style = (hostFont.isBold() ? org.eclipse.swt.SWT.BOLD : 0)
        | (hostFont.isItalic() ? org.eclipse.swt.SWT.ITALIC : 0);
    // The AWT size is in pixels, the SWT height in points.
    int height = Math.max(1, Math.round(hostFont.getSize2D() * 72f / gc.getDevice().getDPI().y));
    // The fonts are shared by all diagrams and live as long as the display.
    Font font = FONTS.computeIfAbsent(hostFont.getName() + "/" + height + "/" + style,
        k -> new Font(gc.getDevice(), new FontData(hostFont.getName(), height, style)));
    gc.setFont(font);
  }

  public void setClipBounds(Rectangle r) {
    gc.setClipping(r.x, r.y, r.width, r.height);
  }

  /**
   * @param drawing <code>false</code> to only measure, without drawing.
   */
  public void setDrawing(boolean drawing) {
    this.drawing = drawing;
  }

  @Override
  public void setDrawColor(Color color) {
    // Both colours are set so that outlines and fills use the same colour.
    gc.setForeground(toSwtColor(color));
    gc.setBackground(toSwtColor(color));
  }

  @Override
  public void fillRect(int x, int y, int width, int height) {
    // When drawing is off, draw calls do nothing, while font and clip are still applied.
    if (drawing) {
      gc.fillRectangle(x, y, width, height);
    }
  }

  @Override
  public void drawRect(int x, int y, int width, int height) {
    if (drawing) {
      gc.drawRectangle(x, y, width, height);
    }
  }

  @Override
  public void drawString(String text, int x, int y) {
    // SWT places text by its top-left corner; a base line at y 20 with ascent 11 puts the top at
    // 9. The last argument keeps the background transparent.
    if (drawing) {
      // y is the base line, as for AWT.
      gc.drawString(text, x, y - gc.getFontMetrics().getAscent(), true);
    }
  }
}
