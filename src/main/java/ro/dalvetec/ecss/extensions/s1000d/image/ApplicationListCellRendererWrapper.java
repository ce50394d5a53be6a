package ro.dalvetec.ecss.extensions.s1000d.image;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Wraps a list cell renderer so a subclass can adjust the cell it draws; the cell is always a
 * JLabel (a delegate that draws something else is wrapped in one).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ApplicationListCellRendererWrapper implements ListCellRenderer {

  private final ListCellRenderer delegate;

  /**
   * @param delegate The renderer that draws the cell.
   */
  public ApplicationListCellRendererWrapper(ListCellRenderer delegate) {
    this.delegate = delegate;
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    Component c = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    // A label from the delegate is returned as it is, so its look is kept.
    if (c instanceof JLabel) {
      return c;
    }
    // Anything else becomes a plain label with the value's text, empty for null, so subclasses can
    // always cast the cell to JLabel.
    return new JLabel(value == null ? "" : value.toString());
  }
}
