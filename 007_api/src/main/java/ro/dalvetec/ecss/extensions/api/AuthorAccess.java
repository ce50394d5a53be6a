package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;

/** Everything an operation may reach for one document: its controller, its editor, its messages. */
public interface AuthorAccess {
  AuthorDocumentController getDocumentController();
  AuthorEditorAccess getEditorAccess();
  AuthorResourceBundle getAuthorResourceBundle();
}
