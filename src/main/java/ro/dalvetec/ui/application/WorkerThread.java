package ro.dalvetec.ui.application;

import org.apache.log4j.Logger;

/**
 * A thread for work away from the user interface; a failure is logged.
 */
public class WorkerThread extends Thread {

  private static final Logger logger = Logger.getLogger(WorkerThread.class.getName());

  private final Runnable task;

  public WorkerThread(String name) {
    this(null, name);
  }

  public WorkerThread(Runnable task, String name) {
    super(name);
    this.task = task;
  }

  @Override
  public final void run() {
    try {
      execute();
    } catch (RuntimeException | Error e) {
      // The failure stops here: the thread ends normally and no uncaught-exception handler sees
      // it.
      logger.error("Failure in " + getName(), e);
    }
  }

  /**
   * The work: by default the task given to the constructor.
   */
  protected void execute() {
    if (task != null) {
      task.run();
    }
  }
}
