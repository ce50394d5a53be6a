/*
 * File-menu action that reads the editor's document again from its URL, after asking whether to
 * drop unsaved changes.
 */
package ro.dalvetec.exml.editor.actions;

import java.awt.event.ActionEvent;

import java.io.IOException;

import javax.swing.JOptionPane;

import ro.dalvetec.exml.MessageDialogs;
import ro.dalvetec.ui.application.Dialogs;
import ro.dalvetec.exml.TranslatorFactory;
import ro.dalvetec.exml.editor.EditorPanel;
import ro.dalvetec.ui.application.actions.EditorAction;

/**
 * Reads the document again from its URL.
 */
public class ReloadAction extends EditorAction {

  private static final long serialVersionUID = 1L;

  private final EditorPanel editor;

  public ReloadAction(EditorPanel editor) {
    super(TranslatorFactory.getTranslator(), "Reload", null, null, "File");
    this.editor = editor;
  }

  @Override
  protected void performAction(ActionEvent e) {
    // A document without a URL has nothing to read back.
    if (editor.getUrl() == null) {
      return;
    }
    // The question is asked only for a modified document; any answer but Yes, including closing
    // the dialog, cancels the reload.
    if (editor.isModified() && Dialogs.showConfirmDialog(
        TranslatorFactory.getTranslator().getMessage("Reload_drops_changes"),
        TranslatorFactory.getTranslator().getMessage("Reload"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
      return;
    }
    try {
      // A null connection and two false flags are passed; a failed read appears in an error
      // dialog.
      editor.openAndLoad(editor.getUrl(), null, false, false);
    } catch (IOException ex) {
      MessageDialogs.getInstance().showError(ex.getMessage());
    }
  }
}
