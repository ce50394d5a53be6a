package ro.dalvetec.exml.editor;

import java.net.URL;

/**
 * What a save did.
 */
public interface SaveResult {

  /**
   * Brings the editor up to date after the save.
   * @return True when the editor's state was already handled (its modification time is left).
   */
  boolean apply(EditorPanel editor);

  /** @return Where the document was saved. */
  URL getUrl();
}
