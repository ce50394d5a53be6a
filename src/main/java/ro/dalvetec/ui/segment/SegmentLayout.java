package ro.dalvetec.ui.segment;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;

/**
 * The row of mode buttons and the spaces between them.
 */
public class SegmentLayout {

  private final List<Component> segments = new ArrayList<Component>();

  /**
   * @param reference The layout this one continues, or null.
   */
  public SegmentLayout(SegmentLayout reference) {
    if (reference != null) {
      // Copies the reference's list now. Later additions to either layout are not shared, though
      // the components are.
      segments.addAll(reference.segments);
    }
  }

  public void addSpacer(Dimension size) {
    segments.add(Box.createRigidArea(size));
  }

  public void addButton(AbstractButton button) {
    segments.add(button);
  }

  public List<Component> getSegments() {
    // The live list; changes here change the layout.
    return segments;
  }
}
