package ro.dalvetec.ecss.highlight;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.dom.PersistentHighlighterImpl;

/**
 * The review highlights of a document and the filters that show or hide them.
 */
public class HighlightManager {

  /**
   * Tells whether the filters hide a highlight.
   */
  public interface FilterChecker {
    boolean isFiltered(AuthorPersistentHighlight highlight);
  }

  private final HighlightModel model;
  /**
   * One instance per manager. getHighlightFilters and getFilterChecker share it, so changes made
   * through one show in the other.
   */
  private final HighlightFilters filters = new HighlightFilters();

  public HighlightManager(PersistentHighlighterImpl highlighter) {
    this.model = new HighlightModel(highlighter);
  }

  public HighlightModel getHighlightModel() {
    return model;
  }

  public HighlightFilters getHighlightFilters() {
    return filters;
  }

  public FilterChecker getFilterChecker() {
    // Bound to the shared filters, so each call reads the current mode and hidden authors.
    return filters::hides;
  }
}
