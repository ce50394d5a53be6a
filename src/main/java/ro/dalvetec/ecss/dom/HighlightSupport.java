package ro.dalvetec.ecss.dom;

import ro.dalvetec.ecss.changetracking.ChangeTrackingController;

/** The persistent highlights of a document (comments, custom highlights, tracked changes) and its change tracking. */
public class HighlightSupport {
  private final PersistentHighlighterImpl highlighter;
  private final ChangeTrackingController changeTrackingController;

  HighlightSupport(DocumentImpl document) {
    highlighter = new PersistentHighlighterImpl(document);
    // The controller is built over this document's highlighter, so tracked changes are kept as its
    // highlights.
    changeTrackingController = new ChangeTrackingController(highlighter);
  }

  public PersistentHighlighterImpl getHighlighter() {
    return highlighter;
  }

  public ChangeTrackingController getChangeTrackingController() {
    return changeTrackingController;
  }
}
