package ro.dalvetec.exml.editor.validate;

import java.net.URL;
import java.util.List;

import ro.dalvetec.content.ContentReader;
import ro.dalvetec.document.DocumentMessage;
import ro.dalvetec.exml.n.Validator;
import ro.dalvetec.exml.project.c.ProjectSchemaManager;

/**
 * The editor whose document is validated.
 */
public interface ValidationEditor {

  EditorLock getLock();

  void updateMarkers();

  URL getDocumentUrl();

  void showStatus(String status, boolean clear, int type);

  ContentReader getContentReader();

  void addMessage(DocumentMessage message);

  /**
   * @param messages The messages, null for none.
   * @param mode "automatic_validation", "custom_validation" or "normal_validation".
   * @param status 0 no messages, 1 messages but no errors, 2 errors.
   */
  void setMessages(List messages, String mode, int status);

  /** @return The schema manager, null for documents that are not XML. */
  ProjectSchemaManager getSchemaManager();

  boolean isUsingDefaultScenario();

  String getDocumentType();

  String getDefaultEngineType();

  Validator getValidator();
}
