/*
 * Keeps one document's persistent highlights in a single list whose start and end are content
 * positions, so they shift with edits. All highlight types share the list; the API views filter it
 * to custom highlights, while getAllHighlights returns every type. Adding and removing notify the
 * listeners.
 */
package ro.dalvetec.ecss.dom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import ro.dalvetec.ecss.changetracking.ChangeHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlighter;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlightsListener;

/**
 * Holds the persistent highlights of one document, each over content positions [start, end] (end inclusive),
 * with its properties. The API calls (addHighlight with properties only) make custom highlights.
 */
public class PersistentHighlighterImpl implements AuthorPersistentHighlighter {
  private final DocumentImpl document;
  private final List<ChangeHighlight> highlights = new ArrayList<>();
  /**
   * Copy-on-write, so a listener may register or drop others while an event is delivered without
   * breaking the loop.
   */
  private final List<AuthorPersistentHighlightsListener> listeners = new CopyOnWriteArrayList<>();

  PersistentHighlighterImpl(DocumentImpl document) {
    this.document = document;
  }

  public ChangeHighlight addHighlight(Position start, Position end, PersistentHighlightType type,
      LinkedHashMap<String, String> properties, boolean notify) {
    return add(new ChangeHighlight(start, end, type, properties), notify);
  }

  /**
   * Every add ends here; with notify false the highlight is stored without telling listeners.
   */
  public ChangeHighlight add(ChangeHighlight highlight, boolean notify) {
    highlights.add(highlight);
    if (notify) {
      listeners.forEach(l -> l.highlightAdded(highlight));
    }
    return highlight;
  }

  @Override
  public AuthorPersistentHighlight addHighlight(int startOffset, int endOffset, Map<String, String> properties) {
    // The properties go into a new ordered map, so later changes to the caller's map do not reach
    // the highlight; null gives an empty map.
    return addHighlight(startOffset, endOffset, PersistentHighlightType.CUSTOM_HIGHLIGHT,
        properties == null ? new LinkedHashMap<>() : new LinkedHashMap<>(properties));
  }

  /** Adds a highlight of the type over [startOffset, endOffset] (end inclusive). */
  public ChangeHighlight addHighlight(int startOffset, int endOffset, PersistentHighlightType type,
      LinkedHashMap<String, String> properties) {
    try {
      return add(new ChangeHighlight(document.getContent().createPosition(startOffset),
          document.getContent().createPosition(endOffset), type, properties), true);
    } catch (BadLocationException e) {
      // An offset the content cannot hold becomes an argument error.
      throw new IllegalArgumentException("Invalid highlight range " + startOffset + ", " + endOffset, e);
    }
  }

  /** All persistent highlights, of every type, in the order they were added. */
  public List<ChangeHighlight> getAllHighlights() {
    // Changing the returned list leaves the stored highlights untouched.
    return new ArrayList<>(highlights);
  }

  /** The custom highlights. */
  @Override
  public AuthorPersistentHighlight[] getHighlights() {
    return highlights.stream().filter(h -> h.getType() == PersistentHighlightType.CUSTOM_HIGHLIGHT)
        .toArray(AuthorPersistentHighlight[]::new);
  }

  /** The custom highlights that touch [startOffset, endOffset]. */
  @Override
  public AuthorPersistentHighlight[] getHighlights(int startOffset, int endOffset) {
    // Overlap with inclusive ends: a highlight over [5, 8] matches a query of [8, 12], since 5 <=
    // 12 and 8 >= 8, but not [9, 12].
    return highlights.stream().filter(h -> h.getType() == PersistentHighlightType.CUSTOM_HIGHLIGHT
        && h.getStartOffset() <= endOffset && h.getEndOffset() >= startOffset).toArray(AuthorPersistentHighlight[]::new);
  }

  @Override
  public void removeHighlight(AuthorPersistentHighlight highlight) {
    // Works for any type; listeners hear of it only when the highlight was in the list.
    if (highlights.remove(highlight)) {
      listeners.forEach(l -> l.highlightRemoved(highlight));
    }
  }

  @Override
  public void removeAllHighlights() {
    // Highlights of other types stay, and listeners get highlightsChanged even when nothing went.
    highlights.removeIf(h -> h.getType() == PersistentHighlightType.CUSTOM_HIGHLIGHT);
    listeners.forEach(AuthorPersistentHighlightsListener::highlightsChanged);
  }

  /** Drops the highlights left empty or inverted by a deletion. */
  void dropCollapsed() {
    // A highlight whose start equals its end covers one character and is kept; no listener is told
    // of the ones dropped.
    highlights.removeIf(h -> h.getEndOffset() < h.getStartOffset());
  }

  public void addHighlightsListener(AuthorPersistentHighlightsListener listener) {
    listeners.add(listener);
  }

  public void removeHighlightsListener(AuthorPersistentHighlightsListener listener) {
    listeners.remove(listener);
  }
}
