/*
 * File-menu action that calls prepareSave on the editor and disposes of the window holding it when
 * that returns true.
 */
package ro.dalvetec.exml.editor.actions;

import java.awt.event.ActionEvent;

import java.awt.Window;

import javax.swing.SwingUtilities;
import ro.dalvetec.exml.TranslatorFactory;
import ro.dalvetec.exml.editor.EditorPanel;
import ro.dalvetec.ui.application.actions.EditorAction;

/**
 * Closes the editor and its window.
 */
public class ExitAction extends EditorAction {

  private static final long serialVersionUID = 1L;

  private final EditorPanel editor;

  public ExitAction(EditorPanel editor) {
    super(TranslatorFactory.getTranslator(), "Exit", null, null, "File");
    this.editor = editor;
  }

  @Override
  protected void performAction(ActionEvent e) {
    // When prepareSave returns false, the window stays open.
    if (editor.prepareSave(true)) {
      Window w = SwingUtilities.getWindowAncestor(editor);
      // A panel not placed in any window has no ancestor, and nothing is disposed.
      if (w != null) {
        w.dispose();
      }
    }
  }
}
