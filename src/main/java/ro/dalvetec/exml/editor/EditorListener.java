package ro.dalvetec.exml.editor;

/**
 * Told when an editor's URL or modified state changes.
 */
public interface EditorListener {

  /**
   * Fired by EditorPanel after a new URL and its name have been stored.
   */
  void urlChanged(EditorPanel editor);

  void modifiedChanged(EditorPanel editor);
}
