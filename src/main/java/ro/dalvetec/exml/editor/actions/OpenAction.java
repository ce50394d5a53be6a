/*
 * File-menu action that lets the user pick a file and opens it in the same editor, after the
 * current document has been dealt with.
 */
package ro.dalvetec.exml.editor.actions;

import java.awt.event.ActionEvent;

import java.io.IOException;

import javax.swing.JFileChooser;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.MessageDialogs;
import ro.dalvetec.exml.TranslatorFactory;
import ro.dalvetec.exml.editor.EditorPanel;
import ro.dalvetec.ui.application.actions.EditorAction;

/**
 * Opens a document the user chooses in the editor.
 */
public class OpenAction extends EditorAction {

  private static final long serialVersionUID = 1L;

  private final EditorPanel editor;

  public OpenAction(EditorPanel editor) {
    super(TranslatorFactory.getTranslator(), "Open", null, null, "File");
    this.editor = editor;
  }

  @Override
  protected void performAction(ActionEvent e) {
    JFileChooser chooser = new JFileChooser();
    // confirmSave runs first, and the && short-circuits, so the chooser appears only when the
    // current document may be left.
    if (editor.confirmSave(true) && chooser.showOpenDialog(editor) == JFileChooser.APPROVE_OPTION) {
      try {
        // URLUtil.correct turns the chosen file into the URL that open expects; an IOException is
        // reported in an error dialog.
        editor.open(URLUtil.correct(chooser.getSelectedFile()));
      } catch (IOException ex) {
        MessageDialogs.getInstance().showError(ex.getMessage());
      }
    }
  }
}
