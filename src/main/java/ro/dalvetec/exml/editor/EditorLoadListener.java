package ro.dalvetec.exml.editor;

/**
 * Also told when an editor is loaded, renamed or switches its page.
 */
public interface EditorLoadListener extends EditorListener {

  /**
   * Only listeners of this type receive these three calls; EditorPanel checks with instanceof.
   */
  void editorLoaded(EditorPanel editor);

  void nameChanged(EditorPanel editor);

  void pageSwitched(EditorPanel editor);
}
