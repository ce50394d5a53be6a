package ro.dalvetec.servlet.config;

import ro.dalvetec.servlet.ServletDocumentModel;

/**
 * Remembers, per request thread, which document is being edited, so that log lines and error
 * reports can name it.
 */
public class EditedDocumentTracker {

  /**
   * Holds one value per thread. Request threads are pooled, so a value not cleared with
   * resetCurrentlyEditedDocument stays for that thread's next request.
   */
  private final ThreadLocal<ServletDocumentModel> currentlyEdited = new ThreadLocal<>();

  /**
   * @param model The document the current request works on.
   */
  public void documentOpened(ServletDocumentModel model) {
    currentlyEdited.set(model);
  }

  /**
   * The current request is done with its document.
   */
  public void resetCurrentlyEditedDocument() {
    currentlyEdited.remove();
  }

  /**
   * @return The document the current request works on, or <code>null</code>.
   */
  public ServletDocumentModel getCurrentlyEditedDocument() {
    return currentlyEdited.get();
  }
}
