/*
 * Shows the name of an editor's document type in an information dialog titled with the translated
 * "Document_type" text.
 */
package ro.dalvetec.exml.editor;

import javax.swing.JOptionPane;

import ro.dalvetec.exml.Translator;
import ro.dalvetec.exml.TranslatorFactory;
import ro.dalvetec.exml.editor.xmleditor.XmlDocumentController;
import ro.dalvetec.ui.application.Dialogs;

/**
 * Shows the document type of an editor.
 */
public class DocumentTypeSelector {

  private static final Translator messages = TranslatorFactory.getTranslator();

  public void select(EditorPanel editor) {
    XmlDocumentController xdc = editor.getDocumentTypeController();
    // The translated "No_document_type" text is shown when the editor has no controller or the
    // controller has no type info.
    String name = xdc == null || xdc.getDocumentTypeInfo() == null
        ? messages.getMessage("No_document_type") : xdc.getDocumentTypeInfo().getDocumentType().getName();
    Dialogs.showMessageDialog(name, messages.getMessage("Document_type"), JOptionPane.INFORMATION_MESSAGE);
  }
}
