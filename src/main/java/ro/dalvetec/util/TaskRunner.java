package ro.dalvetec.util;

import javax.swing.SwingUtilities;

/**
 * Runs work after the events being handled now.
 */
public class TaskRunner {

  /**
   * Queues the task on the Swing event thread.
   */
  public static void runLater(Runnable task) {
    // Returns at once; the task runs later on the Swing event thread, in queue order.
    SwingUtilities.invokeLater(task);
  }
}
