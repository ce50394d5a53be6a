package ro.dalvetec.ui.results;

import java.awt.Color;

/**
 * Gives how the results of one type are marked on a range ruler.
 */
public interface RangeHandler {

  /**
   * @return The colour of the result's mark.
   */
  Color getColor(RangeResult result);
}
