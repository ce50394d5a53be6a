/*
 * A highlight painter holding only a background colour, given to the constructor or set later; the
 * no-argument constructor leaves it null.
 */
package ro.dalvetec.ecss.extensions.api.highlights;

import ro.dalvetec.exml.view.graphics.Color;

/** Paints a highlight with a background colour. */
public class ColorHighlightPainter implements HighlightPainter {
  private Color bgColor;
  public ColorHighlightPainter() { }
  public ColorHighlightPainter(Color bgColor) { this.bgColor = bgColor; }
  public Color getBgColor() { return bgColor; }
  public void setBgColor(Color bgColor) { this.bgColor = bgColor; }
}
