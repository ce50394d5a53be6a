/*
 * Gives an editor its document controller and passes listeners for document and persistent
 * highlight events on to the controller or its persistent highlighter, keeping none of them
 * itself.
 */
package ro.dalvetec.ecss.edit;

import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorListener;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlightsListener;

/** The model an Author editor shows: the document through its controller, and its persistent highlights. */
public class AuthorEditorModel {
  private final DocumentController controller;

  public AuthorEditorModel(DocumentController controller) {
    this.controller = controller;
  }

  public DocumentController getController() {
    return controller;
  }

  public void addAuthorListener(AuthorListener listener) {
    controller.addAuthorListener(listener);
  }

  public void addAuthorPersistentHighlightListener(AuthorPersistentHighlightsListener listener) {
    controller.getPersistentHighlighter().addHighlightsListener(listener);
  }
}
