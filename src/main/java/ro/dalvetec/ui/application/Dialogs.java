package ro.dalvetec.ui.application;

import javax.swing.JOptionPane;

/**
 * Questions and messages for the user.
 */
public class Dialogs {

  /**
   * @param optionType JOptionPane's option type (0 yes/no, 1 yes/no/cancel, 2 ok/cancel).
   * @param messageType JOptionPane's message type.
   * @return The pressed option: 0 yes/ok, 1 no, 2 cancel, -1 closed.
   */
  public static int showOptionDialog(String message, String title, int optionType, int messageType) {
    // Blocks until the user answers; call it on the event thread.
    return JOptionPane.showConfirmDialog(null, message, title, optionType, messageType);
  }

  public static int showConfirmDialog(String message, String title, int optionType) {
    // Without a message type, JOptionPane shows a question message.
    return JOptionPane.showConfirmDialog(null, message, title, optionType);
  }

  public static void showMessageDialog(String message, String title, int messageType) {
    JOptionPane.showMessageDialog(null, message, title, messageType);
  }
}
