package ro.dalvetec.exml.editor;

/**
 * Told about the editors being opened, selected, changing page and closed.
 */
public interface EditorManagerListener {

  /**
   * Unlike the other calls, this one gets the editor itself rather than an event.
   */
  void editorSelected(Editor editor);

  void editorOpened(EditorEvent event);

  void editorPageChanged(EditorPageEvent event);

  void editorClosed(EditorEvent event);
}
