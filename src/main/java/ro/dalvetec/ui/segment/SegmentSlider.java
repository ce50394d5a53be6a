package ro.dalvetec.ui.segment;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JPanel;

/**
 * The bar that shows the segments of a layout in a row.
 */
public class SegmentSlider extends JPanel {

  private static final long serialVersionUID = 1L;

  /**
   * @param alignment FlowLayout's alignment (0 left).
   * @param segments The segments.
   */
  public SegmentSlider(int alignment, List<Component> segments) {
    // No horizontal gap, so spacers alone set the spacing; 2 pixels above and below.
    super(new FlowLayout(alignment, 0, 2));
    for (Component c : segments) {
      // A component has one parent, so adding it moves it from any earlier panel.
      add(c);
    }
  }
}
