package ro.dalvetec.ecss.component;

import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.ecss.extensions.api.highlights.Highlight;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.highlight.PersistentHighlightEntry;

/**
 * The Author view of a document: its caret, selection, controller and the way it paints the
 * persistent highlights.
 */
public interface IAuthorViewport {

  /**
   * The selection of the view.
   */
  interface SelectionModel {
    ContentInterval getSelectionInterval();
  }

  /**
   * How the view paints the persistent highlights.
   */
  interface HighlightsProvider {
    Highlight getHighlightFor(PersistentHighlightEntry entry);
  }

  /**
   * The selection as a content interval, next to the plain start and end offsets below.
   */
  SelectionModel getAPISelectionModel();

  AuthorDocumentController getController();

  boolean hasSelection();

  int getSelectionStart();

  int getSelectionEnd();

  int getCaretOffset();

  /**
   * Gives the highlight this view paints for each persistent highlight entry.
   */
  HighlightsProvider getAuthorHighlightsProvider();
}
