package ro.dalvetec.exml.editor;

import java.net.URL;

import ro.dalvetec.exml.editor.host.EditorPanelHost;

/**
 * Holds the open editors of the program.
 */
public interface EditorManager extends EditorPanelHost {

  /** @return Whether the editor may close. */
  boolean requestClose(EditorPanel editor);

  /** Removes the editor from the program. */
  void releaseEditor(EditorPanel editor);

  void editorUrlChanged(EditorPanel editor, URL oldUrl);

  void pageSwitched(EditorPanel editor);

  void refreshEditor(EditorPanel editor);

  /** @return Whether another editor has the URL open. */
  boolean isAlreadyOpen(EditorPanel editor, URL url);
}
