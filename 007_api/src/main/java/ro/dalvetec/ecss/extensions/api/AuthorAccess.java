package ro.dalvetec.ecss.extensions.api;

/**
 * What an author extension reaches of the editor it runs in.
 */
public interface AuthorAccess {
  /**
   * @return The translated messages.
   */
  AuthorResourceBundle getAuthorResourceBundle();
}
