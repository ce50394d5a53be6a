package ro.dalvetec.exml.editor;

/**
 * A page (view) of an editor.
 */
public interface EditorPage {

  /**
   * Links the page back to the editor that shows it.
   */
  Editor getParentEditor();
}
