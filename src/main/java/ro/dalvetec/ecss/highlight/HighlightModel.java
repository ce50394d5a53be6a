package ro.dalvetec.ecss.highlight;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;
import ro.dalvetec.ecss.dom.PersistentHighlighterImpl;

/**
 * The persistent highlights of a document, by range and type.
 */
public class HighlightModel {
  private final PersistentHighlighterImpl highlighter;

  public HighlightModel(PersistentHighlighterImpl highlighter) {
    this.highlighter = highlighter;
  }

  /**
   * @param start The first offset.
   * @param end The last offset (inclusive).
   * @param type The type of highlights, <code>null</code> for all.
   * @param onlyContained <code>true</code> for the highlights inside the range only, else those that
   *          touch it.
   * @return The highlights, by start offset.
   */
  public List<HighlightItem> getHighlights(int start, int end, PersistentHighlightType type, boolean onlyContained) {
    // A new list on each call, which callers may change freely.
    List<HighlightItem> items = new ArrayList<>();
    for (AuthorPersistentHighlight h : highlighter.getAllHighlights()) {
      // Both ends are inclusive. Example: a highlight over [5, 9] touches the range [9, 12] but
      // not [10, 12].
      boolean inRange = onlyContained ? start <= h.getStartOffset() && h.getEndOffset() <= end
          : h.getStartOffset() <= end && start <= h.getEndOffset();
      if (inRange && (type == null || type == h.getType())) {
        items.add(new HighlightItem(h));
      }
    }
    // List.sort is stable, so highlights with the same start keep the order the highlighter gives.
    items.sort(Comparator.comparingInt(HighlightItem::getStartOffset));
    return items;
  }
}
