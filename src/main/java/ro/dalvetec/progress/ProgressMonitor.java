package ro.dalvetec.progress;

/**
 * Shows the progress of a long operation and lets the user cancel it.
 */
public interface ProgressMonitor {

  void setNote(String note);

  void setProgress(ProgressEvent event);

  /**
   * The interface has no way to stop work, so the running operation must poll this method.
   */
  boolean isCanceled();

  void finish();
}
