package ro.dalvetec.ecss.extensions.api.highlights;

import java.util.LinkedHashMap;

/** A highlight saved with the document (a comment, a tracked change, a custom highlight), with its properties. */
public interface AuthorPersistentHighlight {
  /** The kinds of persistent highlights. */
  enum PersistentHighlightType {
    /**
     * COMMENT and CUSTOM_HIGHLIGHT are annotations. The CHANGE_ types are tracked changes, three
     * of them on attributes.
     */
    COMMENT, CUSTOM_HIGHLIGHT, CHANGE_INSERT, CHANGE_DELETE,
    CHANGE_ATTRIBUTE_INSERTED, CHANGE_ATTRIBUTE_MODIFIED, CHANGE_ATTRIBUTE_DELETED
  }
  int getStartOffset();
  int getEndOffset();
  PersistentHighlightType getType();
  /**
   * The LinkedHashMap keeps the properties in insertion order.
   */
  LinkedHashMap<String, String> getClonedProperties();
}
