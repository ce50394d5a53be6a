package ro.dalvetec.ecss.highlight;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;

/**
 * Which review highlights are shown: all of them, or (mode {@link #MODE_BY_AUTHOR}) all but those
 * of the hidden authors.
 */
public class HighlightFilters {
  /**
   * All highlights are shown.
   */
  public static final int MODE_ALL = 0;
  /**
   * The highlights of the hidden authors are not shown.
   */
  public static final int MODE_BY_AUTHOR = 3;

  /**
   * Any mode other than MODE_BY_AUTHOR hides nothing.
   */
  private int filterMode = MODE_ALL;
  /**
   * Insertion order is kept, and hiding the same author twice has no further effect.
   */
  private final Set<String> hiddenAuthors = new LinkedHashSet<>();

  public int getFilterMode() {
    return filterMode;
  }

  public void setFilterMode(int filterMode) {
    this.filterMode = filterMode;
  }

  public void hideAuthor(String author) {
    hiddenAuthors.add(author);
  }

  /**
   * @return <code>true</code> if the filters hide the highlight.
   */
  boolean hides(AuthorPersistentHighlight highlight) {
    // A highlight without properties is never hidden.
    return filterMode == MODE_BY_AUTHOR && highlight.getClonedProperties() != null
        && hiddenAuthors.contains(highlight.getClonedProperties().get("author"));
  }

  /**
   * @return The comments the filters show.
   */
  public static List<HighlightItem> filterComments(List<HighlightItem> comments, HighlightFilters filters) {
    // A null filters object shows every comment. The result is a new list, and the input is left
    // unchanged.
    List<HighlightItem> shown = new ArrayList<>();
    for (HighlightItem comment : comments) {
      if (filters == null || !filters.hides(comment.getHighlight())) {
        shown.add(comment);
      }
    }
    return shown;
  }
}
