package ro.dalvetec.ecss.changetracking;

import java.util.LinkedHashMap;

import javax.swing.text.Position;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;

/**
 * A persistent highlight (comment, custom highlight or tracked change) over [start, end], end inclusive, with its
 * properties. Before it is added to a document it may hold plain offsets instead of positions.
 */
public class ChangeHighlight implements AuthorPersistentHighlight {
  private final PersistentHighlightType type;
  private final LinkedHashMap<String, String> properties;
  private Position start;
  private Position end;
  /**
   * Used only while the matching position is null; both are -1 when the highlight is built from
   * positions.
   */
  private int startOffset;
  private int endOffset;

  public ChangeHighlight(int startOffset, int endOffset, PersistentHighlightType type,
      LinkedHashMap<String, String> properties) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.type = type;
    // A null map becomes an empty one, so getProperty and setProperty never meet null.
    this.properties = properties == null ? new LinkedHashMap<>() : properties;
  }

  public ChangeHighlight(Position start, Position end, PersistentHighlightType type,
      LinkedHashMap<String, String> properties) {
    this(-1, -1, type, properties);
    this.start = start;
    this.end = end;
  }

  @Override
  public int getStartOffset() {
    // A position wins over the plain offset, so once positions are set the offset follows edits to
    // the content.
    return start != null ? start.getOffset() : startOffset;
  }

  @Override
  public int getEndOffset() {
    return end != null ? end.getOffset() : endOffset;
  }

  /**
   * Only the end changes; if start is still null, the start offset stays the plain one.
   */
  public void setEndPosition(Position end) {
    this.end = end;
  }

  public void setPositions(Position start, Position end) {
    this.start = start;
    this.end = end;
  }

  @Override
  public PersistentHighlightType getType() {
    return type;
  }

  public String getProperty(String name) {
    return properties.get(name);
  }

  public void setProperty(String name, String value) {
    properties.put(name, value);
  }

  /** The properties, in the order they were read or set (the live map). */
  public LinkedHashMap<String, String> getProperties() {
    return properties;
  }

  @Override
  public LinkedHashMap<String, String> getClonedProperties() {
    // A copy, so changes to it do not reach the highlight.
    return new LinkedHashMap<>(properties);
  }

  @Override
  public String toString() {
    return type + "[" + getStartOffset() + ", " + getEndOffset() + "]" + properties;
  }
}
