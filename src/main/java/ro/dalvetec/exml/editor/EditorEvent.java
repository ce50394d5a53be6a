package ro.dalvetec.exml.editor;

/**
 * An editor was opened or closed.
 */
public class EditorEvent {
  private final Editor editor;

  /**
   * The editor is fixed for the event's lifetime; getEditor returns it unchanged.
   */
  public EditorEvent(Editor editor) {
    this.editor = editor;
  }

  public Editor getEditor() {
    return editor;
  }
}
