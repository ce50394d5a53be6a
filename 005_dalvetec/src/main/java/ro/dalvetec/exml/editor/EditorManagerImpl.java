package ro.dalvetec.exml.editor;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import ro.dalvetec.util.ObjectEquality;

/**
 * The program's editors: it shows their names in the window title, closes them and saves them
 * all. Editors that have it as listener keep their title up to date.
 */
public class EditorManagerImpl implements EditorManager, EditorLoadListener {

  private final List<EditorPanel> editors = new ArrayList<EditorPanel>();
  private final DocumentTypeSelector documentTypeSelector = new DocumentTypeSelector();

  /** Takes an opened editor in. */
  public void addEditor(EditorPanel editor) {
    editors.add(editor);
  }

  public DocumentTypeSelector getDocumentTypeSelector() {
    return documentTypeSelector;
  }

  @Override
  public void saveAll() {
    for (EditorPanel e : new ArrayList<EditorPanel>(editors)) {
      if (e.isModified()) {
        e.saveQuietly();
      }
    }
  }

  @Override
  public boolean requestClose(EditorPanel editor) {
    return editors.contains(editor);
  }

  @Override
  public void releaseEditor(EditorPanel editor) {
    editors.remove(editor);
    Container parent = editor.getParent();
    if (parent != null) {
      parent.remove(editor);
      parent.revalidate();
      parent.repaint();
    }
  }

  @Override
  public void editorUrlChanged(EditorPanel editor, URL oldUrl) {
    refreshEditor(editor);
  }

  @Override
  public void pageSwitched(EditorPanel editor) {
    refreshEditor(editor);
  }

  /** Shows the editor's name, with its modified mark, in the window title. */
  @Override
  public void refreshEditor(EditorPanel editor) {
    Window w = SwingUtilities.getWindowAncestor(editor);
    if (w instanceof Frame && editor.getDocumentName() != null) {
      ((Frame) w).setTitle(editor.getDocumentName() + " [" + editor.getCurrentMode() + "]");
    }
  }

  @Override
  public boolean isAlreadyOpen(EditorPanel editor, URL url) {
    for (EditorPanel e : editors) {
      if (e != editor && ObjectEquality.areEqual(e.getUrl(), url)) {
        return true;
      }
    }
    return false;
  }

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
