package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.AuthorWorkspaceAccess;

/** Everything an operation may reach for one document: its controller, its editor, its messages. */
public interface AuthorAccess {
  /**
   * These give separate views of one document: edits go through the controller, caret and
   * selection through the editor.
   */
  AuthorDocumentController getDocumentController();
  AuthorEditorAccess getEditorAccess();
  AuthorResourceBundle getAuthorResourceBundle();
  AuthorWorkspaceAccess getWorkspaceAccess();
}
