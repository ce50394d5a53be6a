package ro.dalvetec.exml.editor;

/**
 * An editor manager listener that does nothing; override what is needed.
 */
public class EditorManagerAdapter implements EditorManagerListener {

  /**
   * Every method is empty, so subclasses override only the events they need.
   */
  @Override
  public void editorSelected(Editor editor) {
  }

  @Override
  public void editorOpened(EditorEvent event) {
  }

  @Override
  public void editorPageChanged(EditorPageEvent event) {
  }

  @Override
  public void editorClosed(EditorEvent event) {
  }
}
