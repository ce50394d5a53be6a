package ro.dalvetec.exml.editor;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * A button that stays pressed when selected.
 */
public class SelectableButton extends JToggleButton {

  private static final long serialVersionUID = 1L;

  /**
   * JToggleButton accepts null for either the text or the icon.
   */
  public SelectableButton(String text, Icon icon) {
    super(text, icon);
  }
}
