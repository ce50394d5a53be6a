/*
 * Gives every Find All result the same colour, whatever the result; setColor changes what the
 * following getColor calls return.
 */
package ro.dalvetec.ecss.component.highlight;

import java.awt.Color;

import ro.dalvetec.ui.results.RangeHandler;
import ro.dalvetec.ui.results.RangeResult;

/**
 * Marks the Find All results.
 */
public class FindAllHandler implements RangeHandler {
  private Color color = new Color(0, 120, 215);

  public void setColor(Color color) {
    this.color = color;
  }

  @Override
  public Color getColor(RangeResult result) {
    return color;
  }
}
