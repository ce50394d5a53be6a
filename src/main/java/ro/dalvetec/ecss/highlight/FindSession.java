package ro.dalvetec.ecss.highlight;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

import ro.dalvetec.ecss.component.AuthorViewportComponent;
import ro.dalvetec.ecss.component.IAuthorViewport;

/**
 * A search through the review highlights (comments, changes, custom highlights) of one Author
 * view, for those matching a filter text: the found one is selected in the view; at the end (or
 * the beginning) the dialog is asked whether to wrap.
 */
public class FindSession {
  private final AuthorViewportComponent viewport;
  private final FindDialogCallback callback;
  private final String filterText;
  /**
   * The last match selected, or null before the first find and after reset. Next and previous
   * steps are measured from its start offset.
   */
  private PersistentHighlightEntry currentEntry;
  private boolean active;
  /**
   * Handle of the mark this session added to the view's highlighter. paintCurrent removes it
   * before drawing a new one, so at most one mark is shown.
   */
  private Object currentTag;

  /**
   * @param viewport The view searched.
   * @param callback The dialog.
   * @param filterText The text the highlights must match (quoted for the whole text).
   */
  public FindSession(AuthorViewportComponent viewport, FindDialogCallback callback, String filterText) {
    this.viewport = viewport;
    this.callback = callback;
    this.filterText = filterText;
  }

  public IAuthorViewport getViewport() {
    return viewport;
  }

  public PersistentHighlightEntry getCurrentEntry() {
    return currentEntry;
  }

  /**
   * @param active <code>true</code> while the dialog is active: the found highlight is then marked
   *          in the view.
   */
  public void setActive(boolean active) {
    this.active = active;
    paintCurrent();
  }

  private List<PersistentHighlightEntry> matches() {
    // Recomputed on each find over the whole document, so edits and filter changes since the last
    // step count. The forward and backward scans rely on the start-offset order.
    List<PersistentHighlightEntry> matches = new ArrayList<>();
    for (HighlightItem item : viewport.getController().getHighlightManager().getHighlightModel()
        .getHighlights(0, viewport.getController().getDocumentRoot().getContent().getLength(), null, false)) {
      if (!HighlightUtil.isFilteredOut(item, viewport) && !HighlightUtil.doesNotMatchFilter(item, filterText, viewport)) {
        matches.add(item);
      }
    }
    return matches;
  }

  /**
   * @param fromStart <code>true</code> to find the first match of the document.
   * @param fromCaret <code>true</code> to find the first match after the caret, else the first after
   *          the current one.
   * @return The match found, or <code>null</code>.
   */
  public PersistentHighlightEntry findFrom(boolean fromStart, boolean fromCaret) {
    List<PersistentHighlightEntry> matches = matches();
    // -1 lets a match at offset 0 qualify. Caret minus one lets a match starting exactly at the
    // caret count. After the current match, only a strictly later start qualifies.
    int after = fromStart ? -1
        : currentEntry != null && !fromCaret ? currentEntry.getStartOffset() : viewport.getCaretOffset() - 1;
    for (PersistentHighlightEntry m : matches) {
      if (m.getStartOffset() > after) {
        return select(m);
      }
    }
    // Wrapping is asked only when matches exist and the search did not start at the beginning.
    // Declining selects null, which clears the current match and its mark.
    return !fromStart && !matches.isEmpty() && callback.confirmWrapToBeginning() ? select(matches.get(0)) : select(null);
  }

  /**
   * @param fromCaret <code>true</code> to find the last match before the caret, else the last before
   *          the current one.
   * @return The match found, or <code>null</code>.
   */
  public PersistentHighlightEntry findPrevious(boolean fromCaret) {
    List<PersistentHighlightEntry> matches = matches();
    // From the caret, the selection start is used. A match starting exactly there is skipped,
    // since the test is strict.
    int before = currentEntry != null && !fromCaret ? currentEntry.getStartOffset() : viewport.getSelectionStart();
    for (int i = matches.size() - 1; i >= 0; i--) {
      if (matches.get(i).getStartOffset() < before) {
        return select(matches.get(i));
      }
    }
    return !matches.isEmpty() && callback.confirmWrapToEnd() ? select(matches.get(matches.size() - 1)) : select(null);
  }

  /**
   * @param forward <code>true</code> for the next match after the current one, else the previous.
   */
  public PersistentHighlightEntry findInDirection(boolean forward) {
    return forward ? findFrom(false, false) : findPrevious(false);
  }

  private PersistentHighlightEntry select(PersistentHighlightEntry entry) {
    // The entry is stored first because the caret move and the painting both read it. With null
    // the caret stays put.
    currentEntry = entry;
    moveCaretToEntry();
    paintCurrent();
    return entry;
  }

  /**
   * Selects the current match in the view.
   */
  public void moveCaretToEntry() {
    if (currentEntry != null) {
      // The end offset is inclusive, so the selection runs to one past it. Example: a match over
      // [10, 14] selects from 10 to 15.
      viewport.moveTo(currentEntry.getStartOffset());
      viewport.moveTo(currentEntry.getEndOffset() + 1, true);
    }
  }

  /**
   * Forgets the current match.
   *
   * @param clearSelection <code>true</code> to also drop the selection in the view.
   */
  public void reset(boolean clearSelection) {
    currentEntry = null;
    if (clearSelection) {
      viewport.moveTo(viewport.getSelectionStart());
    }
    paintCurrent();
  }

  private void paintCurrent() {
    if (currentTag != null) {
      viewport.getHighlighter().removeHighlight(currentTag);
      currentTag = null;
    }
    if (active && currentEntry != null) {
      try {
        currentTag = viewport.getHighlighter().addHighlight(currentEntry.getStartOffset(), currentEntry.getEndOffset() + 1,
            new DefaultHighlighter.DefaultHighlightPainter(new java.awt.Color(255, 160, 60)));
      } catch (BadLocationException e) {
        // When the offsets no longer lie in the document, no mark is shown, but the current entry
        // is kept.
        currentTag = null;
      }
    }
  }

  /**
   * Ends the session: the mark of the current match goes away.
   */
  public void dispose() {
    active = false;
    paintCurrent();
  }
}
