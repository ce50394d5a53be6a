/*
 * Swing border that draws a one-pixel rectangle, coloured by the modified flag fixed at
 * construction.
 */
package ro.dalvetec.exml.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * The editor's frame line: orange while the document is modified, grey otherwise.
 */
public class EditorBorder implements Border {

  private final boolean modified;

  public EditorBorder(boolean modified) {
    this.modified = modified;
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    g.setColor(modified ? new Color(0xE08000) : Color.LIGHT_GRAY);
    // drawRect covers width + 1 pixels, so subtracting one keeps the line inside the component:
    // 100 wide spans x to x + 99.
    g.drawRect(x, y, width - 1, height - 1);
  }

  @Override
  public Insets getBorderInsets(Component c) {
    // One pixel on each side, matching the single line drawn.
    return new Insets(1, 1, 1, 1);
  }

  @Override
  public boolean isBorderOpaque() {
    return true;
  }
}
