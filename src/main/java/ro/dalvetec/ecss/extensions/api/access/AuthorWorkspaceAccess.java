package ro.dalvetec.ecss.extensions.api.access;

/** The host program around an editor, as an operation sees it. */
public interface AuthorWorkspaceAccess {
  /**
   * Reports to the user through the host program, outside the document.
   */
  void showErrorMessage(String message);
}
