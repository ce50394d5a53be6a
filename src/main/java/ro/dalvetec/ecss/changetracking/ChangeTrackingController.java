package ro.dalvetec.ecss.changetracking;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.ecss.dom.PersistentHighlighterImpl;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.webapp.review.ReviewController;
import ro.dalvetec.ecss.highlight.AttributeChangeHighlight;

/** The change tracking state of a document (on/off, as its options say) and the tracked changes added to it. */
public class ChangeTrackingController implements ReviewController {
  /** Tracking mode: 0 not set yet, 1 on, 2 off. */
  private int trackingMode = 0;
  private boolean optionsProcessed;
  /** The last content offset before the document's change tracking options, if it was read with them. */
  private Position optionsPosition;
  private final PersistentHighlighterImpl highlighter;

  public ChangeTrackingController(PersistentHighlighterImpl highlighter) {
    this.highlighter = highlighter;
  }

  public int getTrackingMode() {
    return trackingMode;
  }

  public void setTrackingChanges(boolean on) {
    // Once set, the mode never goes back to 0.
    trackingMode = on ? 1 : 2;
  }

  public boolean isTrackingChanges() {
    // Mode 0 (not set yet) counts as off.
    return trackingMode == 1;
  }

  public boolean isOptionsProcessed() {
    return optionsProcessed;
  }

  public void setOptionsProcessed(boolean optionsProcessed) {
    this.optionsProcessed = optionsProcessed;
  }

  public void setOptionsPosition(Position optionsPosition) {
    this.optionsPosition = optionsPosition;
  }

  /** The last content offset before the change tracking options, or -1. */
  public int getOptionsOffset() {
    // The offset comes from a Position, so it moves with edits made before it.
    return optionsPosition == null ? -1 : optionsPosition.getOffset();
  }

  public Change createChange(Position start, Position end, PersistentHighlightType type,
      LinkedHashMap<String, String> properties) {
    return new Change(start, end, type, properties);
  }

  public void addChange(Change change, boolean notify) {
    highlighter.add(change, notify);
  }

  /** Records an attribute change of an element, as a highlight on the element's start marker. */
  public void addAttributeChange(AuthorElement element, String attributeName, AttributeChangeHighlight change,
      boolean notify) throws BadLocationException {
    // Name and element are set before the add, so anything the add notifies already sees them.
    change.setAttributeName(attributeName);
    change.setElement(element);
    highlighter.add(change, notify);
  }

  @Override
  public AuthorPersistentHighlight addTrackedChange(int startOffset, int endOffset, PersistentHighlightType type,
      Map<String, String> properties) {
    // The highlight gets its own copy of the properties, in the order the caller's map iterates
    // them.
    return highlighter.addHighlight(startOffset, endOffset, type, new LinkedHashMap<>(properties));
  }

  @Override
  public AuthorPersistentHighlight[] getTrackedChanges(int startOffset, int endOffset) {
    // Only insertions and deletions count, so comments and custom highlights are left out. Both
    // ends are inclusive: a change ending exactly at startOffset, or starting exactly at
    // endOffset, is returned.
    return highlighter.getAllHighlights().stream()
        .filter(h -> h.getType() == PersistentHighlightType.CHANGE_INSERT || h.getType() == PersistentHighlightType.CHANGE_DELETE)
        .filter(h -> h.getStartOffset() <= endOffset && h.getEndOffset() >= startOffset)
        .toArray(AuthorPersistentHighlight[]::new);
  }

  @Override
  public void removeTrackedChange(AuthorPersistentHighlight change) {
    highlighter.removeHighlight(change);
  }

  /** Reads the pseudo-attributes of processing instruction data into the map. */
  public static void parseAttributes(Map<String, String> map, String content) {
    // Parsed pseudo-attributes overwrite keys of the same name already in the map; a null result
    // leaves the map as it was.
    Map<String, String> parsed = BasicXmlUtil.extractPIAttributes(content, true);
    if (parsed != null) {
      map.putAll(parsed);
    }
  }
}
