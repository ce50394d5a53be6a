/*
 * Icon that paints a base icon and draws a small lock over its lower right corner, taking its size
 * from the base icon.
 */
package ro.dalvetec.exml.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An editor icon with a small lock drawn over it, for read-only documents.
 */
public class ReadOnlyIcon implements Icon {

  private final Icon icon;

  public ReadOnlyIcon(Icon icon) {
    this.icon = icon;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    if (icon != null) {
      icon.paintIcon(c, g, x, y);
    }
    int w = getIconWidth();
    int h = getIconHeight();
    g.setColor(Color.DARK_GRAY);
    // For a 16 by 16 icon at (0, 0), the shackle arc sits in the box at (9, 6), 5 by 6, and the
    // body fills (8, 10), 7 by 5.
    g.drawArc(x + w - 7, y + h - 10, 5, 6, 0, 180);
    g.fillRect(x + w - 8, y + h - 6, 7, 5);
  }

  @Override
  public int getIconWidth() {
    // Without a base icon, a 16 by 16 area holds just the lock.
    return icon == null ? 16 : icon.getIconWidth();
  }

  @Override
  public int getIconHeight() {
    return icon == null ? 16 : icon.getIconHeight();
  }
}
