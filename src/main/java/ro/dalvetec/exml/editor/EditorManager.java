package ro.dalvetec.exml.editor;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import ro.dalvetec.exml.editor.host.EditorPanelHost;
import ro.dalvetec.util.ObjectEquality;

/**
 * The open editors and the selected one. Editor panels are also kept here: it shows their names
 * in the window title, closes them and saves them all.
 */
public class EditorManager implements EditorPanelHost {
  /**
   * editors and panels are separate lists: selection and events cover editors, while saving,
   * closing and the window title cover panels.
   */
  private final List<Editor> editors = new ArrayList<>();
  private final List<EditorManagerListener> listeners = new ArrayList<>();
  private Editor selected;
  private final List<EditorPanel> panels = new ArrayList<>();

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
    // Listeners are iterated over a copy, so a listener may add or remove listeners during its
    // callback.
    for (EditorManagerListener l : new ArrayList<>(listeners)) {
      l.editorOpened(new EditorEvent(editor));
    }
    // Selection comes after the opened event, so listeners see editorOpened before editorSelected.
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
      // Closing the selected editor selects the last editor still open, or null when none remain;
      // no editorSelected event is fired for this change.
      selected = editors.isEmpty() ? null : editors.get(editors.size() - 1);
    }
    for (EditorManagerListener l : new ArrayList<>(listeners)) {
      l.editorClosed(new EditorEvent(editor));
    }
  }

  /** Takes an opened editor panel in. */
  public void addEditor(EditorPanel panel) {
    panels.add(panel);
  }

  @Override
  public void saveAll() {
    // Iterates a copy so the panel list may change while saving.
    for (EditorPanel e : new ArrayList<>(panels)) {
      if (e.isModified()) {
        e.saveQuietly();
      }
    }
  }

  /** @return Whether the editor panel may close. */
  public boolean requestClose(EditorPanel panel) {
    // Only registered panels may close; an unknown panel gets false, which stops
    // EditorPanel.prepareSave.
    return panels.contains(panel);
  }

  /** Removes the editor panel from the program. */
  public void releaseEditor(EditorPanel panel) {
    panels.remove(panel);
    Container parent = panel.getParent();
    // A panel not yet in a container is only dropped from the list.
    if (parent != null) {
      parent.remove(panel);
      parent.revalidate();
      parent.repaint();
    }
  }

  public void editorUrlChanged(EditorPanel panel, URL oldUrl) {
    refreshEditor(panel);
  }

  public void pageSwitched(EditorPanel panel) {
    refreshEditor(panel);
  }

  /** Shows the editor panel's name, with its modified mark, in the window title. */
  public void refreshEditor(EditorPanel panel) {
    Window w = SwingUtilities.getWindowAncestor(panel);
    // The title is set only in a Frame and only once the panel has a name, for example "a.xml*
    // [Text]".
    if (w instanceof Frame && panel.getDocumentName() != null) {
      ((Frame) w).setTitle(panel.getDocumentName() + " [" + panel.getCurrentMode() + "]");
    }
  }

  /** @return Whether another editor panel has the URL open. */
  public boolean isAlreadyOpen(EditorPanel panel, URL url) {
    for (EditorPanel e : panels) {
      // The panel itself is skipped, so its own URL never counts as already open.
      if (e != panel && ObjectEquality.areEqual(e.getUrl(), url)) {
        return true;
      }
    }
    return false;
  }
}
