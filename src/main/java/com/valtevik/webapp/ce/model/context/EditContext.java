package com.valtevik.webapp.ce.model.context;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.InternalAuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.webapp.review.ReviewController;

/** What an edit is applied with: the document's controller, its review (change tracking) and its access. */
public interface EditContext {
  InternalAuthorDocumentController getController();

  /**
   * Gives the document's change tracking, which is kept apart from the controller that edits its
   * content.
   */
  ReviewController getReviewController();

  AuthorAccess getAuthorAccess();
}
