package ro.dalvetec.servlet;

/**
 * The editing endpoints of one open document, reached through {@link RESTDocumentControllers}.
 * The document stays held until {@link #editFinished()}.
 */
public class RESTDocumentController {

  /**
   * The document edited.
   */
  protected final ServletDocumentModel documentModel;

  public RESTDocumentController(ServletDocumentModel documentModel) {
    this.documentModel = documentModel;
  }

  /**
   * Called when an edit is done, to let go of the document.
   */
  protected void editFinished() {
    // The caller decides how the document is let go.
  }
}
