package ro.dalvetec.ecss.extensions.api;

import java.util.List;

/** The selections of an editor (several intervals may be selected). */
public interface AuthorSelectionModel {
  /**
   * Adds an interval beside those already selected; clearSelection drops them all.
   */
  void addSelection(int startOffset, int endOffset);
  void clearSelection();
  /**
   * End offsets are exclusive, as ContentInterval defines.
   */
  List<ContentInterval> getSelectionIntervals();
}
