package ro.dalvetec.exml.editor;

/**
 * The program's editor manager: it also shows the document type of an editor, and keeps the
 * window title of the editors that have it as listener up to date.
 */
public class EditorManagerImpl extends EditorManager implements EditorLoadListener {

  /**
   * Created once per manager; EditorPanel.jumpToDocumentType reaches it through an instanceof
   * check.
   */
  private final DocumentTypeSelector documentTypeSelector = new DocumentTypeSelector();

  public DocumentTypeSelector getDocumentTypeSelector() {
    return documentTypeSelector;
  }

  /**
   * All four load-listener events only rewrite the window title from the panel's name and mode.
   */
  @Override
  public void urlChanged(EditorPanel editor) {
    refreshEditor(editor);
  }

  @Override
  public void modifiedChanged(EditorPanel editor) {
    refreshEditor(editor);
  }

  @Override
  public void editorLoaded(EditorPanel editor) {
    refreshEditor(editor);
  }

  @Override
  public void nameChanged(EditorPanel editor) {
    refreshEditor(editor);
  }
}
