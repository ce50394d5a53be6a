/*
 * Wraps a document's persistent highlight for the review views, passing offsets, type and
 * properties straight through. Named properties give the old value ("old-value"), kind ("type"),
 * author and comment text. Two wrappers are equal when they wrap the same highlight object, so
 * fresh wrappers built on each query still compare equal.
 */
package ro.dalvetec.ecss.highlight;

import java.util.LinkedHashMap;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;

/**
 * A persistent highlight of a document, read through its properties.
 */
public class HighlightItem implements PersistentHighlightEntry {
  private final AuthorPersistentHighlight highlight;

  public HighlightItem(AuthorPersistentHighlight highlight) {
    this.highlight = highlight;
  }

  /**
   * @return The highlight of the document.
   */
  public AuthorPersistentHighlight getHighlight() {
    return highlight;
  }

  @Override
  public int getStartOffset() {
    return highlight.getStartOffset();
  }

  @Override
  public int getEndOffset() {
    return highlight.getEndOffset();
  }

  @Override
  public PersistentHighlightType getType() {
    return highlight.getType();
  }

  @Override
  public LinkedHashMap<String, String> getClonedProperties() {
    return highlight.getClonedProperties();
  }

  @Override
  public String getProperty(String name) {
    LinkedHashMap<String, String> properties = highlight.getClonedProperties();
    // A highlight without properties yields null for every name.
    return properties != null ? properties.get(name) : null;
  }

  @Override
  public String getOldValue() {
    return getProperty("old-value");
  }

  @Override
  public String getKind() {
    return getProperty("type");
  }

  @Override
  public String getText() {
    String comment = getProperty("comment");
    // Only a comment highlight has text; any other type, or a comment with no "comment" property,
    // gives an empty string.
    return getType() == PersistentHighlightType.COMMENT && comment != null ? comment : "";
  }

  @Override
  public String getDescription() {
    return getProperty("author");
  }

  @Override
  public boolean equals(Object obj) {
    // Compared by identity of the wrapped highlight, not by its properties.
    return obj instanceof HighlightItem && ((HighlightItem) obj).highlight == highlight;
  }

  @Override
  public int hashCode() {
    // The identity hash matches the identity test in equals.
    return System.identityHashCode(highlight);
  }

  @Override
  public String toString() {
    return getType() + "[" + getStartOffset() + "," + getEndOffset() + "] " + getClonedProperties();
  }
}
