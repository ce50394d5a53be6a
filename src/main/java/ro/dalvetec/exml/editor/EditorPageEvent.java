package ro.dalvetec.exml.editor;

/**
 * An editor changed its current page.
 */
public class EditorPageEvent extends EditorEvent {
  /**
   * Taken when the event is built, from the editor's current page at that moment.
   */
  private final EditorPage page;

  public EditorPageEvent(Editor editor, EditorPage page) {
    super(editor);
    this.page = page;
  }

  public EditorPage getPage() {
    return page;
  }
}
