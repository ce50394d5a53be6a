package com.valtevik.webapp.ce.edit;

import java.util.LinkedHashMap;

import ro.dalvetec.ecss.extensions.api.InternalAuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;
import ro.dalvetec.ecss.extensions.api.webapp.review.ReviewController;

import com.valtevik.webapp.ce.model.TrackChange;

/** What the edits share: recording tracked changes and telling which highlights typing removes. */
public final class EditUtils {
  /** The property of the highlights that show which author typed a text. */
  static final String AUTHOR_COLOR = "author-color";

  private EditUtils() {
  }

  /**
   * Records [start, end] (end inclusive) as the tracked change. On the sides asked, an adjacent change of the same
   * author and type is joined with it, so text typed in a row makes one change.
   */
  public static void applyTrackChange(int start, int end, TrackChange change, ReviewController reviewController,
      InternalAuthorDocumentController controller, boolean joinBefore, boolean joinAfter) {
    // Any type other than "delete", null included, is recorded as an insertion.
    PersistentHighlightType type = "delete".equals(change.getType()) ? PersistentHighlightType.CHANGE_DELETE
        : PersistentHighlightType.CHANGE_INSERT;
    // The query is widened by one on each side so that changes touching the range are found.
    for (AuthorPersistentHighlight h : reviewController.getTrackedChanges(start - 1, end + 1)) {
      // A change without an author never joins another.
      boolean same = h.getType() == type && change.getAuthor() != null
          && change.getAuthor().equals(h.getClonedProperties().get("author"));
      // Joining before [10, 12] with a change at [5, 9] gives [5, 12]; the old change is removed
      // so only one remains.
      if (same && joinBefore && h.getEndOffset() == start - 1) {
        start = h.getStartOffset();
        reviewController.removeTrackedChange(h);
      } else if (same && joinAfter && h.getStartOffset() == end + 1) {
        end = h.getEndOffset();
        reviewController.removeTrackedChange(h);
      }
    }
    LinkedHashMap<String, String> props = new LinkedHashMap<>();
    // Without an author the change carries no properties.
    if (change.getAuthor() != null) {
      props.put("author", change.getAuthor());
    }
    reviewController.addTrackedChange(start, end, type, props);
  }

  /** Highlights that only show who typed a text; text typed without an author splits them. */
  public static boolean isRemovable(AuthorPersistentHighlight highlight) {
    // Only custom highlights that carry AUTHOR_COLOR count; tracked changes are never removable.
    return highlight.getType() == PersistentHighlightType.CUSTOM_HIGHLIGHT
        && highlight.getClonedProperties().containsKey(AUTHOR_COLOR);
  }
}
