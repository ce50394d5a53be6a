package com.valtevik.editor.swtutil;

import org.eclipse.swt.widgets.Display;

/**
 * Runs work on the SWT user interface thread.
 */
public class UiThreadUtil {

  /**
   * Queues the task on the user interface thread (after the event being handled now).
   */
  public static void runOnUiThread(Runnable task) {
    // asyncExec returns at once, unlike the syncExec in DiagramImageExporter.
    Display.getDefault().asyncExec(task);
  }
}
