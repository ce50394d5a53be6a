/*
 * Document-menu action that shows, in an information dialog, the string the editor's encodeContent
 * returns for null. A read failure appears in an error dialog instead.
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
 * Shows the encoding the document is saved in.
 */
public class EncodingAction extends EditorAction {

  private static final long serialVersionUID = 1L;

  private final EditorPanel editor;

  public EncodingAction(EditorPanel editor) {
    super(TranslatorFactory.getTranslator(), "Encoding", null, null, "Document");
    this.editor = editor;
  }

  @Override
  protected void performAction(ActionEvent e) {
    try {
      // The dialog title is the translated "Encoding" text; an IOException from encodeContent is
      // caught below, and its message is shown.
      Dialogs.showMessageDialog(editor.encodeContent(null),
          TranslatorFactory.getTranslator().getMessage("Encoding"), JOptionPane.INFORMATION_MESSAGE);
    } catch (IOException ex) {
      MessageDialogs.getInstance().showError(ex.getMessage());
    }
  }
}
