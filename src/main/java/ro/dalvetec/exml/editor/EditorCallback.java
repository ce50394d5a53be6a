package ro.dalvetec.exml.editor;

/**
 * Told when an editor's page is loaded or edited.
 */
public interface EditorCallback {

  void pageLoaded(EditorPanel editor);

  /**
   * offset and length give the edited range; length can be 0.
   */
  void pageEdited(EditorPanel editor, boolean modified, int offset, int length);
}
