package ro.dalvetec.ecss.extensions.api.webapp;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;

/**
 * A document opened in the web application, with the access to its content.
 */
public class AuthorDocumentModel {

  private AuthorAccess authorAccess;

  public AuthorDocumentModel(AuthorAccess authorAccess) {
    this.authorAccess = authorAccess;
  }

  /**
   * @return The access to the document, or <code>null</code> after {@link #dispose()}.
   */
  public AuthorAccess getAuthorAccess() {
    return authorAccess;
  }

  /**
   * Lets go of the document.
   */
  public void dispose() {
    authorAccess = null;
  }
}
