package ro.dalvetec.ui;

import javax.swing.SwingUtilities;

/**
 * Runs work on the Swing event thread.
 */
public class UiThreads {

  /**
   * Runs the task now when called on the event thread, else queues it there.
   */
  public static void runOnUiThread(Runnable task) {
    // On the event thread the task finishes before this returns; otherwise it runs after events
    // already queued.
    if (SwingUtilities.isEventDispatchThread()) {
      task.run();
    } else {
      SwingUtilities.invokeLater(task);
    }
  }

  /**
   * Queues the task on the event thread.
   */
  public static void invokeLater(Runnable task) {
    SwingUtilities.invokeLater(task);
  }
}
