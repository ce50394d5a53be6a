/*
 * File-menu action labelled by the translated "Close" key; when run it calls the editor's
 * prepareSave with true.
 */
package ro.dalvetec.exml.editor.actions;

import java.awt.event.ActionEvent;

import ro.dalvetec.exml.TranslatorFactory;
import ro.dalvetec.exml.editor.EditorPanel;
import ro.dalvetec.ui.application.actions.EditorAction;

/**
 * Closes the editor, asking first to save a modified document.
 */
public class CloseViewAction extends EditorAction {

  private static final long serialVersionUID = 1L;

  private final EditorPanel editor;

  public CloseViewAction(EditorPanel editor) {
    super(TranslatorFactory.getTranslator(), "Close", null, null, "File");
    this.editor = editor;
  }

  @Override
  protected void performAction(ActionEvent e) {
    // The value prepareSave returns is not used here, unlike in ExitAction.
    editor.prepareSave(true);
  }
}
