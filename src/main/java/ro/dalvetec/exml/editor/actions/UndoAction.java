/*
 * An Edit-category editor action under the translator key "Undo" that undoes one step on the
 * panel's current page.
 */
package ro.dalvetec.exml.editor.actions;

import java.awt.event.ActionEvent;

import ro.dalvetec.exml.TranslatorFactory;
import ro.dalvetec.exml.editor.EditorPanel;
import ro.dalvetec.ui.application.actions.EditorAction;

/**
 * Undoes the last edit of the current page.
 */
public class UndoAction extends EditorAction {

  private static final long serialVersionUID = 1L;

  private final EditorPanel editor;

  public UndoAction(EditorPanel editor) {
    super(TranslatorFactory.getTranslator(), "Undo", null, null, "Edit");
    this.editor = editor;
  }

  @Override
  protected void performAction(ActionEvent e) {
    // The panel's canUndo guards the call, so the action does nothing when it returns false.
    if (editor.canUndo()) {
      editor.getCurrentPage().undo();
    }
  }
}
