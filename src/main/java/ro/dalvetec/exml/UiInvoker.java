package ro.dalvetec.exml;

import org.eclipse.swt.widgets.Display;

/**
 * Runs work later on the user interface thread.
 */
public class UiInvoker {

  private static final UiInvoker INSTANCE = new UiInvoker();

  public static UiInvoker getInstance() {
    return INSTANCE;
  }

  /**
   * Queues the task on the user interface thread.
   */
  public void invokeLater(Runnable task) {
    // Returns at once; the task runs later on the thread of the default SWT display.
    Display.getDefault().asyncExec(task);
  }
}
