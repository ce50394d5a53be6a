/*
 * A highlight painter holding only the text foreground colour. The colour is given to the
 * constructor or set later; after the no-argument constructor it stays null until the setter is
 * called.
 */
package ro.dalvetec.ecss.extensions.api.highlights;

import ro.dalvetec.exml.view.graphics.Color;

/** Paints a highlight by changing the text colour. */
public class TextForegroundHighlighterPainter implements HighlightPainter {
  private Color textForegroundColor;
  public TextForegroundHighlighterPainter() { }
  public TextForegroundHighlighterPainter(Color textForegroundColor) { this.textForegroundColor = textForegroundColor; }
  public Color getTextForegroundColor() { return textForegroundColor; }
  public void setTextForegroundColor(Color textForegroundColor) { this.textForegroundColor = textForegroundColor; }
}
