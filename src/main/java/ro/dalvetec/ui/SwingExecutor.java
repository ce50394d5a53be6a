package ro.dalvetec.ui;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Runs work on the Swing thread.
 */
public class SwingExecutor {

  public static void invokeLater(Runnable r) {
    SwingUtilities.invokeLater(r);
  }

  /** Runs the work on the Swing thread and waits for it (at once when already there). */
  public static void invokeAndWait(Runnable r) {
    // Running directly here matters: invokeAndWait throws an Error when called on the event
    // thread.
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(r);
    } catch (InterruptedException e) {
      // Keeps the interrupt flag. The method then returns, possibly before the work ran.
      Thread.currentThread().interrupt();
    } catch (InvocationTargetException e) {
      Throwable t = e.getCause();
      // Errors and checked exceptions from the work come back wrapped in IllegalStateException.
      throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalStateException(t);
    }
  }
}
