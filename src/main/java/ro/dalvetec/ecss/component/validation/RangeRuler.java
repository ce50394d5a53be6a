package ro.dalvetec.ecss.component.validation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

import ro.dalvetec.ecss.component.AuthorComponent;
import ro.dalvetec.ui.PositionedInfoMessage;
import ro.dalvetec.ui.results.PositionedResult;
import ro.dalvetec.ui.results.RangeHandler;
import ro.dalvetec.ui.results.RangeResult;
import ro.dalvetec.ui.results.RangeSelectionListener;
import ro.dalvetec.ui.results.ResultModel;
import ro.dalvetec.ui.results.ResultType;

/**
 * The ruler beside the author viewport: one mark for each result, placed by its offset in the
 * document. Clicking a mark, or stepping to the next or previous one, selects that result.
 */
public class RangeRuler extends JComponent {
  private static final long serialVersionUID = 1L;
  /**
   * Height of one mark in pixels. It also sets how far a click may land: resultAtY takes a mark
   * whose middle is at most MARK_HEIGHT + 1 pixels away.
   */
  private static final int MARK_HEIGHT = 4;

  private final AuthorComponent component;
  private final ResultModel model;
  private final Map<ResultType, RangeHandler> handlers = new EnumMap<>(ResultType.class);
  private final List<RangeSelectionListener> listeners = new ArrayList<>();
  private RangeResult selected;

  /**
   * @param component The author component whose document the results are in.
   * @param model The results.
   * @param showToolTips <code>true</code> to show the message of a mark as its tool tip.
   */
  public RangeRuler(AuthorComponent component, ResultModel model, boolean showToolTips) {
    this.component = component;
    this.model = model;
    setPreferredSize(new Dimension(14, 100));
    if (showToolTips) {
      ToolTipManager.sharedInstance().registerComponent(this);
    }
    // Drops the selection once its result is gone from the model, so no outline is drawn for a
    // result that no longer exists.
    model.addChangeListener(e -> {
      if (selected != null && !model.getAllResults().contains(selected)) {
        selected = null;
      }
      repaint();
    });
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        RangeResult r = resultAtY(e.getY());
        if (r != null) {
          select(r, true);
        }
      }
    });
  }

  public void setHandler(ResultType type, RangeHandler handler) {
    handlers.put(type, handler);
  }

  public Map<ResultType, RangeHandler> getHandlers() {
    return handlers;
  }

  public void addRangeSelectionListener(RangeSelectionListener l) {
    listeners.add(l);
  }

  /**
   * At least 1, so an empty document does not divide by zero in yOf.
   */
  private int documentLength() {
    return Math.max(1, component.getAuthorViewport().getController().getDocumentRoot().getContent().getLength());
  }

  /**
   * Scales the start offset to the ruler height less one mark, so a mark at the end still fits.
   * The long product keeps large offsets from overflowing. Example: offset 50000 in a 100000 long
   * document on a 404 pixel ruler gives 50000 * 400 / 100000 = 200.
   */
  private int yOf(RangeResult r) {
    return (int) ((long) r.getStartOffset() * Math.max(1, getHeight() - MARK_HEIGHT) / documentLength());
  }

  /**
   * The result whose mark middle is nearest to y, or null if none is close enough. On a tie the
   * one earlier in the model wins, because only a strictly smaller distance replaces it.
   */
  private RangeResult resultAtY(int y) {
    RangeResult best = null;
    int bestDistance = MARK_HEIGHT + 2;
    for (RangeResult r : model.getAllResults()) {
      int d = Math.abs(yOf(r) + MARK_HEIGHT / 2 - y);
      if (d < bestDistance) {
        best = r;
        bestDistance = d;
      }
    }
    return best;
  }

  @Override
  public String getToolTipText(MouseEvent e) {
    RangeResult r = resultAtY(e.getY());
    if (r instanceof PositionedResult) {
      PositionedInfoMessage m = ((PositionedResult) r).getMessage();
      return m != null ? m.getMessage() : null;
    }
    return null;
  }

  /**
   * Listeners get the start and length of the result, or -1 and 0 for no selection. They are
   * called over a copy of the list, so a listener may add listeners while it is being told.
   */
  private void select(RangeResult r, boolean adjusting) {
    selected = r;
    repaint();
    for (RangeSelectionListener l : new ArrayList<>(listeners)) {
      if (r != null) {
        l.selectionChanged(r.getStartOffset(), r.getEndOffset() - r.getStartOffset(), true, adjusting);
      } else {
        l.selectionChanged(-1, 0, true, adjusting);
      }
    }
  }

  /**
   * Selects the result at the offset (none if there is no result there), without moving the caret.
   */
  public void selectRangeAt(int offset) {
    RangeResult r = model.getResultAt(offset);
    if (r != selected) {
      select(r, false);
    }
  }

  /**
   * Selects the first result starting after the selected one (or after the start).
   *
   * @return <code>true</code> if there was one.
   */
  public boolean selectNextRange() {
    // Starts from -1 so a result at offset 0 still counts as after the start. The first match in
    // model order is taken, so this is the next result by offset only when the model lists results
    // by start.
    int from = selected != null ? selected.getStartOffset() : -1;
    for (RangeResult r : model.getAllResults()) {
      if (r.getStartOffset() > from) {
        select(r, true);
        return true;
      }
    }
    return false;
  }

  /**
   * Selects the last result starting before the selected one (or before the end).
   *
   * @return <code>true</code> if there was one.
   */
  public boolean selectPreviousRange() {
    // Starts from Integer.MAX_VALUE so any result counts as before the end. The list is walked
    // from its end, and the first match is taken.
    int from = selected != null ? selected.getStartOffset() : Integer.MAX_VALUE;
    List<RangeResult> all = model.getAllResults();
    for (int i = all.size() - 1; i >= 0; i--) {
      if (all.get(i).getStartOffset() < from) {
        select(all.get(i), true);
        return true;
      }
    }
    return false;
  }

  /**
   * @param r The result to show as selected, <code>null</code> for none.
   */
  public void setSelectedResult(RangeResult r) {
    // Unlike select, this tells no listener.
    selected = r;
    repaint();
  }

  public RangeResult getSelectedResult() {
    return selected;
  }

  @Override
  protected void paintComponent(Graphics g) {
    g.setColor(getBackground() != null ? getBackground() : Color.WHITE);
    g.fillRect(0, 0, getWidth(), getHeight());
    for (RangeResult r : model.getAllResults()) {
      RangeHandler h = handlers.get(r.getType());
      g.setColor(h != null ? h.getColor(r) : Color.GRAY);
      int y = yOf(r);
      g.fillRect(2, y, getWidth() - 4, MARK_HEIGHT);
      if (r == selected) {
        g.setColor(Color.BLACK);
        g.drawRect(1, y - 1, getWidth() - 3, MARK_HEIGHT + 1);
      }
    }
  }
}
