package ro.dalvetec.exml.editor.xmleditor;

/**
 * A page part that follows the XML structure of the document.
 */
public interface XmlEditorListener {

  /**
   * Gives the part the controller that detects the document's type.
   */
  void setDocumentController(XmlDocumentController controller);
}
