package ro.dalvetec.ui.results;

/**
 * A result whose highlight reaches past its range.
 */
public interface ExtendedRangeResult extends RangeResult {

  /**
   * @return The end offset of the highlight, exclusive.
   */
  int getHighlightEndOffset();
}
