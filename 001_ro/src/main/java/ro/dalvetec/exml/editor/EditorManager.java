package ro.dalvetec.exml.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * The open editors and the selected one.
 */
public class EditorManager {
  private final List<Editor> editors = new ArrayList<>();
  private final List<EditorManagerListener> listeners = new ArrayList<>();
  private Editor selected;

  public void addEditorManagerListener(EditorManagerListener l) {
    listeners.add(l);
  }

  public void removeEditorManagerListener(EditorManagerListener l) {
    listeners.remove(l);
  }

  public Editor getSelectedEditor() {
    return selected;
  }

  /**
   * Opens the editor and selects it.
   */
  public void openEditor(Editor editor) {
    editors.add(editor);
    for (EditorManagerListener l : new ArrayList<>(listeners)) {
      l.editorOpened(new EditorEvent(editor));
    }
    selectEditor(editor);
  }

  public void selectEditor(Editor editor) {
    selected = editor;
    for (EditorManagerListener l : new ArrayList<>(listeners)) {
      l.editorSelected(editor);
    }
  }

  /**
   * Tells the listeners that the editor shows another page.
   */
  public void pageChanged(Editor editor) {
    for (EditorManagerListener l : new ArrayList<>(listeners)) {
      l.editorPageChanged(new EditorPageEvent(editor, editor.getCurrentPage()));
    }
  }

  public void closeEditor(Editor editor) {
    editors.remove(editor);
    if (selected == editor) {
      selected = editors.isEmpty() ? null : editors.get(editors.size() - 1);
    }
    for (EditorManagerListener l : new ArrayList<>(listeners)) {
      l.editorClosed(new EditorEvent(editor));
    }
  }
}
