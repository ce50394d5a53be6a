/*
 * A File-category editor action under the translator key "Revert". Performing it only calls revert
 * on the panel it was built with, and that panel method decides what reverting does.
 */
package ro.dalvetec.exml.editor.actions;

import java.awt.event.ActionEvent;

import ro.dalvetec.exml.TranslatorFactory;
import ro.dalvetec.exml.editor.EditorPanel;
import ro.dalvetec.ui.application.actions.EditorAction;

/**
 * Drops the edits, after the user confirms.
 */
public class RevertAction extends EditorAction {

  private static final long serialVersionUID = 1L;

  private final EditorPanel editor;

  public RevertAction(EditorPanel editor) {
    super(TranslatorFactory.getTranslator(), "Revert", null, null, "File");
    this.editor = editor;
  }

  @Override
  protected void performAction(ActionEvent e) {
    editor.revert();
  }
}
