package ro.dalvetec.exml.workspace.api.standalone.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * A dialog with OK and Cancel buttons below its content pane. {@link #getResult()} tells which one
 * closed it.
 */
public class OKCancelDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /** The result after OK. */
  public static final int RESULT_OK = 1;
  /** The result after Cancel or closing the window. */
  public static final int RESULT_CANCEL = 0;

  private final JButton okButton = new JButton("OK");
  private final JButton cancelButton = new JButton("Cancel");
  /**
   * Starts at Cancel, so a dialog that is hidden in any other way reports Cancel.
   */
  private int result = RESULT_CANCEL;

  /**
   * @param parent The parent frame, may be null.
   * @param title  The title.
   * @param modal  true for a modal dialog.
   */
  public OKCancelDialog(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(cancelButton);
    // The buttons take the SOUTH slot of the content pane's BorderLayout.
    super.getContentPane().add(buttons, BorderLayout.SOUTH);
    okButton.addActionListener(e -> doOK());
    cancelButton.addActionListener(e -> doCancel());
    // Enter in the dialog triggers OK.
    getRootPane().setDefaultButton(okButton);
    // WHEN_IN_FOCUSED_WINDOW makes Escape cancel whichever child has the focus.
    getRootPane().registerKeyboardAction(e -> doCancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    // The window's close button does nothing by itself. The listener below routes it through
    // doCancel, so overrides of doCancel see it too.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        doCancel();
      }
    });
  }

  /**
   * @param text The text of the OK button.
   */
  public void setOkButtonText(String text) {
    okButton.setText(text);
  }

  /**
   * @return The OK button.
   */
  public JButton getOkButton() {
    return okButton;
  }

  /**
   * Closes the dialog with {@link #RESULT_OK}.
   */
  protected void doOK() {
    // The result is set before hiding, because a modal setVisible(true) returns when the dialog
    // hides and the caller then reads getResult.
    result = RESULT_OK;
    setVisible(false);
  }

  /**
   * Closes the dialog with {@link #RESULT_CANCEL}.
   */
  protected void doCancel() {
    result = RESULT_CANCEL;
    setVisible(false);
  }

  /**
   * @return {@link #RESULT_OK} if OK closed the dialog, {@link #RESULT_CANCEL} otherwise.
   */
  public int getResult() {
    return result;
  }

  @Override
  public void setVisible(boolean visible) {
    // Reset on each show, so a reused dialog does not keep the OK of its previous run.
    if (visible) {
      result = RESULT_CANCEL;
    }
    super.setVisible(visible);
  }
}
