/*
 * Base for result stores bound to one editor page. It keeps the page and a listener list;
 * subclasses hold the results by ResultType and call fireResultsUpdated after changing them, so
 * listeners learn the type and the kind of change.
 */
package ro.dalvetec.exml.editor.results;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.document.DocumentPositionedInfo;
import ro.dalvetec.exml.editor.EditorPage;
import ro.dalvetec.ui.results.RangeResult;
import ro.dalvetec.ui.results.ResultType;

/**
 * Keeps the results (validation, find, XPath) of one editor page and tells listeners when they
 * change.
 */
public abstract class AbstractResultsManager {

  /**
   * Told when results change.
   */
  public interface ResultsListener {
    void resultsUpdated(ResultType type, ResultsUpdate.UpdateType updateType);
  }

  private final EditorPage editorPage;
  /**
   * A plain ArrayList with no synchronization, filled only through addResultsListener.
   */
  private final List<ResultsListener> listeners = new ArrayList<>();

  public AbstractResultsManager(EditorPage editorPage) {
    this.editorPage = editorPage;
  }

  public EditorPage getEditorPage() {
    return editorPage;
  }

  public void addResultsListener(ResultsListener l) {
    listeners.add(l);
  }

  protected void fireResultsUpdated(ResultType type, ResultsUpdate.UpdateType updateType) {
    // Iterates over a copy, so a listener that registers another listener during the callback
    // causes no ConcurrentModificationException. The new listener is first told on the next
    // update.
    for (ResultsListener l : new ArrayList<>(listeners)) {
      l.resultsUpdated(type, updateType);
    }
  }

  /**
   * Subclasses apply the infos for one result type as the given kind of change, such as ADD or
   * REMOVE_ALL, and then notify the listeners.
   */
  public abstract void updateResults(List<DocumentPositionedInfo> infos, ResultType type,
      ResultsUpdate.UpdateType updateType);

  public abstract List<ResultType> getResultTypes();

  protected abstract void clearPositionedResults();

  protected abstract void saveResultOffsets(boolean clear);

  public abstract void setResultColor(Color color, ResultType type);

  public abstract List<RangeResult> getResultsAt(int offset, ResultType type);

  public abstract List<? extends RangeResult> getResults(ResultType type);
}
