package ro.dalvetec.ui.results;

/**
 * Told when the selected range of a range ruler changes.
 */
public interface RangeSelectionListener {

  /**
   * @param offset The start offset of the selected range, -1 for none.
   * @param length The length of the range.
   * @param fullSelectionChange <code>true</code> if the whole selection changed.
   * @param adjusting <code>true</code> if the user is choosing the range.
   */
  void selectionChanged(int offset, int length, boolean fullSelectionChange, boolean adjusting);
}
