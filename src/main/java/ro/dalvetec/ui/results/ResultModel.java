package ro.dalvetec.ui.results;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The results shown over one document, by type, each list ordered by start offset.
 */
public class ResultModel {
  /**
   * List.sort is stable, so results with equal starts keep the order they were added in.
   */
  private static final Comparator<RangeResult> BY_START = Comparator.comparingInt(RangeResult::getStartOffset);

  private final Map<ResultType, List<RangeResult>> results = new EnumMap<>(ResultType.class);
  private final List<ChangeListener> listeners = new ArrayList<>();
  private int infosCount;
  private int infosType;

  public void addChangeListener(ChangeListener l) {
    listeners.add(l);
  }

  private void fireChanged() {
    ChangeEvent e = new ChangeEvent(this);
    // Iterates over a copy, so a listener may add listeners while being notified.
    for (ChangeListener l : new ArrayList<>(listeners)) {
      l.stateChanged(e);
    }
  }

  /**
   * @return The results of the type, ordered by start offset, or <code>null</code> if none.
   */
  public List<RangeResult> getResults(ResultType type) {
    List<RangeResult> r = results.get(type);
    // An empty list also gives null. Callers get a copy they may change.
    return r == null || r.isEmpty() ? null : new ArrayList<>(r);
  }

  public void addResults(List<RangeResult> added, ResultType type) {
    // The whole list is re-sorted and listeners are told even when nothing was added.
    List<RangeResult> r = results.computeIfAbsent(type, t -> new ArrayList<>());
    r.addAll(added);
    r.sort(BY_START);
    fireChanged();
  }

  public void removeResults(List<RangeResult> removed, ResultType type) {
    List<RangeResult> r = results.get(type);
    // removeAll matches by equals. Listeners are told only if something was removed.
    if (r != null && r.removeAll(removed)) {
      fireChanged();
    }
  }

  public void removeAllResults(ResultType type) {
    if (results.remove(type) != null) {
      fireChanged();
    }
  }

  /**
   * Sets the validation results.
   *
   * @param validation The results.
   * @param count The number of problems reported.
   * @param infosType The kind of problems reported.
   */
  public void setResults(List<RangeResult> validation, int count, int infosType) {
    // Replaces only the validation list; results of other types stay.
    this.infosCount = count;
    this.infosType = infosType;
    List<RangeResult> r = new ArrayList<>(validation);
    r.sort(BY_START);
    results.put(ResultType.VALIDATION, r);
    fireChanged();
  }

  /**
   * @return The number of problems last reported by validation.
   */
  public int getInfosCount() {
    return infosCount;
  }

  public int getInfosType() {
    return infosType;
  }

  /**
   * @return All the results of all types, ordered by start offset.
   */
  public List<RangeResult> getAllResults() {
    List<RangeResult> all = new ArrayList<>();
    for (List<RangeResult> r : results.values()) {
      all.addAll(r);
    }
    // Types are read in ResultType order, so ties go validation, then find, then XPath.
    all.sort(BY_START);
    return all;
  }

  /**
   * @return The first result (by start offset) whose range holds the offset, or <code>null</code>.
   */
  public RangeResult getResultAt(int offset) {
    for (RangeResult r : getAllResults()) {
      // An empty range still matches its start: [5,5) matches 5, while [5,8) matches 5 to 7, not
      // 8.
      if (r.getStartOffset() <= offset && (offset < r.getEndOffset() || offset == r.getStartOffset())) {
        return r;
      }
    }
    return null;
  }

  public int getResultCount() {
    int n = 0;
    for (List<RangeResult> r : results.values()) {
      n += r.size();
    }
    return n;
  }

  public void clear() {
    // The validation count and type are kept.
    results.clear();
    fireChanged();
  }
}
