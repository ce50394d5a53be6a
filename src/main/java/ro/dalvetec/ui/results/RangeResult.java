package ro.dalvetec.ui.results;

/**
 * A result over a range of a document.
 */
public interface RangeResult {

  /**
   * Inclusive. An empty result has its end equal to its start.
   */
  int getStartOffset();

  /**
   * @return The end offset, exclusive.
   */
  int getEndOffset();

  /**
   * @return What the result was made from.
   */
  Object getInfo();

  ResultType getType();
}
