/*
 * Bundles the four objects an operation needs for one opened document. All four are set once by
 * the constructor and returned as they are by the getters, so every caller of one instance shares
 * the same controller, editor, messages and host.
 */
package ro.dalvetec.ecss.component;

import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorResourceBundle;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.AuthorWorkspaceAccess;

/** What an operation reaches for one opened document: its controller, its editor, the framework's messages, the host. */
public class AuthorAccessImpl implements AuthorAccess {
  private final DocumentController controller;
  private final AuthorEditorAccess editorAccess;
  private final AuthorResourceBundle resourceBundle;
  private final AuthorWorkspaceAccess workspaceAccess;

  public AuthorAccessImpl(DocumentController controller, AuthorEditorAccess editorAccess,
      AuthorResourceBundle resourceBundle, AuthorWorkspaceAccess workspaceAccess) {
    this.controller = controller;
    this.workspaceAccess = workspaceAccess;
    this.editorAccess = editorAccess;
    this.resourceBundle = resourceBundle;
  }

  /**
   * Returns the same controller as getDocumentController, but typed as the concrete
   * DocumentController; AuthorComponent uses this to build its view on that controller.
   */
  public DocumentController getController() {
    return controller;
  }

  @Override
  public DocumentController getDocumentController() {
    return controller;
  }

  @Override
  public AuthorEditorAccess getEditorAccess() {
    return editorAccess;
  }

  @Override
  public AuthorResourceBundle getAuthorResourceBundle() {
    return resourceBundle;
  }

  @Override
  public AuthorWorkspaceAccess getWorkspaceAccess() {
    return workspaceAccess;
  }
}
