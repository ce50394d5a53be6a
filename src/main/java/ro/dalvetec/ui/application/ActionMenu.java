/*
 * A Swing menu that shows a title together with an icon beside it.
 */
package ro.dalvetec.ui.application;

import javax.swing.Icon;
import javax.swing.JMenu;

/**
 * A menu of editor actions.
 */
public class ActionMenu extends JMenu {

  private static final long serialVersionUID = 1L;

  public ActionMenu(String text, Icon icon) {
    super(text);
    setIcon(icon);
  }
}
