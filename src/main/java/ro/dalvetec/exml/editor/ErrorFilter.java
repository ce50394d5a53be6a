package ro.dalvetec.exml.editor;

import ro.dalvetec.document.DocumentMessage;

/**
 * Filters validation messages before they are shown.
 */
public interface ErrorFilter {

  /**
   * @return The messages to keep (null or empty for none).
   */
  DocumentMessage[] filter(DocumentMessage[] messages);
}
