/*
 * A File-category editor action under the translator key "Save" that hands the work to the panel's
 * saveQuietly.
 */
package ro.dalvetec.exml.editor.actions;

import java.awt.event.ActionEvent;

import ro.dalvetec.exml.TranslatorFactory;
import ro.dalvetec.exml.editor.EditorPanel;
import ro.dalvetec.ui.application.actions.EditorAction;

/**
 * Saves the document.
 */
public class SaveAction extends EditorAction {

  private static final long serialVersionUID = 1L;

  private final EditorPanel editor;

  public SaveAction(EditorPanel editor) {
    super(TranslatorFactory.getTranslator(), "Save", null, null, "File");
    this.editor = editor;
  }

  @Override
  protected void performAction(ActionEvent e) {
    // Nothing is caught here, unlike in the Save as action, because this override declares no
    // checked exceptions.
    editor.saveQuietly();
  }
}
