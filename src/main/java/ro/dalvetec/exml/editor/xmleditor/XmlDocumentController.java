package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.exml.editor.DocumentTypeInfo;

/**
 * Detects the document type of an XML document.
 */
public interface XmlDocumentController {

  DocumentTypeInfo getDocumentTypeInfo();

  void detect();

  boolean isDetected();

  /**
   * The callback is told when detect() ends; isDetected reports the state.
   */
  void setDetectionCallback(DetectionCallback callback);
}
