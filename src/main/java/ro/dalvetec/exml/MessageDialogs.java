package ro.dalvetec.exml;

import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Shows errors, questions and message lists to the user. Errors appear in a dialog that does not
 * block the caller; message lists go to the log, the results view of this program.
 */
public class MessageDialogs {

  private static final Logger logger = Logger.getLogger(MessageDialogs.class.getName());

  private static final MessageDialogs instance = new MessageDialogs();

  public static MessageDialogs getInstance() {
    return instance;
  }

  public void showError(final String message) {
    // Logged first, so the error is kept even when there is no display.
    logger.error(message);
    if (!GraphicsEnvironment.isHeadless()) {
      // Runs later on the event thread and is not modal, so showError never waits for the user.
      SwingUtilities.invokeLater(() -> {
        JDialog dialog = new JOptionPane(message, JOptionPane.ERROR_MESSAGE).createDialog("Error");
        dialog.setModal(false);
        dialog.setVisible(true);
      });
    }
  }

  /**
   * Asks the user to pick one of the buttons.
   * @return The choice of the pressed button, null when the dialog was closed; without a display
   * the default button's choice.
   */
  public int[] showOptions(String title, String message, String[] buttons, int[] choices,
      Object parent, int defaultIndex) {
    if (GraphicsEnvironment.isHeadless()) {
      // Without a display no question is asked, and choices[defaultIndex] is returned.
      return new int[] {choices[defaultIndex]};
    }
    int pressed = JOptionPane.showOptionDialog(null, message, title, JOptionPane.DEFAULT_OPTION,
        JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[defaultIndex]);
    // Closing the dialog gives -1 (CLOSED_OPTION), which becomes null; any other value indexes
    // choices.
    return pressed < 0 ? null : new int[] {choices[pressed]};
  }

  /**
   * Shows the messages under a title; a null list clears the view.
   */
  public void showMessages(String title, List messages) {
    // A null list logs nothing.
    if (messages != null) {
      for (Object m : messages) {
        logger.info(title + ": " + m);
      }
    }
  }
}
