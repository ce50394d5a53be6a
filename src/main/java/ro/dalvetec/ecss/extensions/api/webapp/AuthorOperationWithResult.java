package ro.dalvetec.ecss.extensions.api.webapp;

import ro.dalvetec.ecss.extensions.api.ArgumentsMap;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;

/**
 * An operation of the web application that returns a result to the client.
 */
public abstract class AuthorOperationWithResult {

  /**
   * @return What the operation does (by default, the name of the operation class).
   */
  public String getDescription() {
    // Two operation classes with the same simple name in different packages get the same
    // description.
    return getClass().getSimpleName();
  }

  /**
   * @return The result sent to the client.
   */
  public abstract String doOperation(AuthorDocumentModel model, ArgumentsMap args) throws AuthorOperationException;
}
