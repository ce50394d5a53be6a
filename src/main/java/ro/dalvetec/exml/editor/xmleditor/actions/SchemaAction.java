/*
 * Editor action that shows which schema the open document names: it reads the root element's
 * schema location through a new ProjectSchemaManager on each run and reports the resolved URL, a
 * "No_schema" notice, or an error dialog when the named location is not a valid URL.
 */
package ro.dalvetec.exml.editor.xmleditor.actions;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;

import javax.swing.JOptionPane;

import ro.dalvetec.exml.MessageDialogs;
import ro.dalvetec.exml.Translator;
import ro.dalvetec.exml.TranslatorFactory;
import ro.dalvetec.exml.editor.EditorPanel;
import ro.dalvetec.exml.project.c.ProjectSchemaManager;
import ro.dalvetec.exml.project.c.SchemaDescriptor;
import ro.dalvetec.ui.application.Dialogs;
import ro.dalvetec.ui.application.actions.EditorAction;

/**
 * Shows the schema the document names.
 */
public class SchemaAction extends EditorAction {

  private static final long serialVersionUID = 1L;

  private static final Translator messages = TranslatorFactory.getTranslator();

  private final EditorPanel editor;

  public SchemaAction(EditorPanel editor) {
    super(messages, "Schema", null, null, "Document");
    this.editor = editor;
  }

  @Override
  protected void performAction(ActionEvent e) {
    // A document with no URL gives the schema manager nothing to parse, so the action does
    // nothing.
    if (editor.getUrl() == null) {
      return;
    }
    ProjectSchemaManager schemas = new ProjectSchemaManager();
    schemas.setDocumentUrl(editor.getUrl());
    try {
      SchemaDescriptor schema = schemas.getSchema();
      Dialogs.showMessageDialog(schema == null ? messages.getMessage("No_schema") : schema.getUrl().toString(),
          messages.getMessage("Schema"), JOptionPane.INFORMATION_MESSAGE);
    } catch (MalformedURLException ex) {
      // The translated label is followed by the exception text so the rejected location is visible
      // to the user.
      MessageDialogs.getInstance().showError(messages.getMessage("Invalid_selected_schema") + ": " + ex.getMessage());
    }
  }
}
