package ro.dalvetec.ui.application.actions;

import javax.swing.JMenuItem;

/**
 * The menu item of an editor action.
 */
public class ActionMenuItem extends JMenuItem {

  private static final long serialVersionUID = 1L;

  public ActionMenuItem(EditorAction action) {
    // The text, small icon and enabled state come from the action and follow its changes.
    super(action);
  }
}
