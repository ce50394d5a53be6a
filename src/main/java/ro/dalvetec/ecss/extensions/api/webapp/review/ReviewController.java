package ro.dalvetec.ecss.extensions.api.webapp.review;

import java.util.Map;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;

/** The review state of a document: its tracked changes. */
public interface ReviewController {
  /** Records [startOffset, endOffset] (end inclusive) as a tracked change of the type, with its properties. */
  AuthorPersistentHighlight addTrackedChange(int startOffset, int endOffset,
      AuthorPersistentHighlight.PersistentHighlightType type, Map<String, String> properties);

  /** The tracked changes that touch [startOffset, endOffset]. */
  AuthorPersistentHighlight[] getTrackedChanges(int startOffset, int endOffset);

  /**
   * Takes a change returned by addTrackedChange or getTrackedChanges.
   */
  void removeTrackedChange(AuthorPersistentHighlight change);
}
