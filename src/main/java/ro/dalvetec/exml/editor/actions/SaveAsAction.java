/*
 * A File-category editor action under the translator key "Save_as". It runs the panel's saveAs and
 * sends each of its two checked failures to a different place.
 */
package ro.dalvetec.exml.editor.actions;

import java.awt.event.ActionEvent;

import java.io.IOException;

import ro.dalvetec.exml.MessageDialogs;
import ro.dalvetec.exml.editor.SaveException;
import ro.dalvetec.exml.TranslatorFactory;
import ro.dalvetec.exml.editor.EditorPanel;
import ro.dalvetec.ui.application.actions.EditorAction;

/**
 * Saves the document where the user chooses.
 */
public class SaveAsAction extends EditorAction {

  private static final long serialVersionUID = 1L;

  private final EditorPanel editor;

  public SaveAsAction(EditorPanel editor) {
    super(TranslatorFactory.getTranslator(), "Save_as", null, null, "File");
    this.editor = editor;
  }

  @Override
  protected void performAction(ActionEvent e) {
    try {
      editor.saveAs();
    } catch (IOException ex) {
      // An I/O failure goes to a modal error dialog with the exception's message.
      MessageDialogs.getInstance().showError(ex.getMessage());
    } catch (SaveException ex) {
      // A SaveException is only reported on the editor's status line, with clear set to true and
      // type 0.
      editor.showStatus(ex.getMessage(), true, 0);
    }
  }
}
