package ro.dalvetec.ecss.extensions.api.webapp.access;

import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Told when an editing session is serialized, deserialized or closed. Plugins override the
 * callbacks they need.
 */
public abstract class WebappEditingSessionLifecycleListener {

  /**
   * Each callback is empty by default, so calling it has no effect unless a plugin overrides it.
   */
  public void editingSessionAboutToBeSerialized(String docId, AuthorDocumentModel documentModel) {
    // Nothing by default.
  }

  public void editingSessionDeserialized(String docId, AuthorDocumentModel documentModel) {
    // Nothing by default.
  }

  /**
   * docId names the editing session whose document model is passed with it.
   */
  public void editingSessionClosed(String docId, AuthorDocumentModel documentModel) {
    // Nothing by default.
  }
}
