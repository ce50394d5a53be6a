package ro.dalvetec.ecss.highlight;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;

/**
 * A persistent highlight (comment, tracked change, custom highlight) as the review views show it.
 */
public interface PersistentHighlightEntry extends AuthorPersistentHighlight {

  /**
   * @return The property's value, or <code>null</code>.
   */
  String getProperty(String name);

  /**
   * @return The value an attribute change replaced, or <code>null</code>.
   */
  String getOldValue();

  /**
   * @return The kind of a change ("surround", "split"), or <code>null</code>.
   */
  String getKind();

  /**
   * @return The text of a comment; empty for the other highlights.
   */
  String getText();

  /**
   * @return The hint shown for the highlight: its author, or <code>null</code>.
   */
  String getDescription();
}
