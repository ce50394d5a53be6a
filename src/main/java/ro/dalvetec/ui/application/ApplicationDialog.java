package ro.dalvetec.ui.application;

import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import ro.dalvetec.exml.EXMLResourceBoundle;
import ro.dalvetec.exml.MessageBundle;

/**
 * Base of the application's Swing dialogs: Escape and the close button cancel the dialog.
 */
public class ApplicationDialog extends JDialog {
  private static final long serialVersionUID = 1L;

  /**
   * The messages shown in the dialog.
   */
  protected MessageBundle messages = EXMLResourceBoundle.getResourceBundleInstance();

  /**
   * @param modal <code>true</code> for a modal dialog.
   */
  public ApplicationDialog(boolean modal) {
    setModal(modal);
    // Closing goes only through doCancel, so a subclass that overrides it decides whether the
    // dialog hides.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        doCancel();
      }
    });
    // Bound for the whole window, so Escape cancels whichever child has focus.
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
        .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
    // The action name must match the one put in the input map.
    getRootPane().getActionMap().put("cancel", new AbstractAction() {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        doCancel();
      }
    });
  }

  /**
   * Cancels the dialog: hides it.
   */
  public void doCancel() {
    // Hides without disposing; a modal setVisible(true) call returns at this point.
    setVisible(false);
  }
}
