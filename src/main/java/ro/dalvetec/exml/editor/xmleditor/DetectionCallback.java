package ro.dalvetec.exml.editor.xmleditor;

/**
 * Told when the document type detection ends.
 */
public interface DetectionCallback {

  /**
   * Called when the controller's document type detection has ended.
   */
  void detectionFinished();
}
