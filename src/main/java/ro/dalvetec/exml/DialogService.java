package ro.dalvetec.exml;

import javax.swing.JOptionPane;

/**
 * Shows the standard dialogs of the application.
 */
public class DialogService {
  private static final DialogService INSTANCE = new DialogService();

  public static DialogService getInstance() {
    return INSTANCE;
  }

  /**
   * Asks a yes or no question.
   *
   * @return {@link JOptionPane#YES_OPTION} or {@link JOptionPane#NO_OPTION} (or CLOSED_OPTION).
   */
  public int showConfirmDialog(String message) {
    // Blocks until the user answers. There is no owner frame, and without a display JOptionPane
    // throws HeadlessException.
    return JOptionPane.showConfirmDialog(null, message, "Confirm", JOptionPane.YES_NO_OPTION);
  }
}
