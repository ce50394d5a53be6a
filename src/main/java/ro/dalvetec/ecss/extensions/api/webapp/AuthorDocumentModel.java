package ro.dalvetec.ecss.extensions.api.webapp;

import java.io.IOException;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.access.IWebappAuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.webapp.findreplace.WebappFindReplaceSupport;

/**
 * A document opened in the web application, with the access to its content and the services the
 * document model gives for it.
 */
public class AuthorDocumentModel {

  /**
   * Not final because dispose sets it to null. After dispose, getAuthorDocumentController and
   * getCssContent throw NullPointerException.
   */
  private AuthorAccess authorAccess;
  private final WebappFindReplaceSupport findReplaceSupport;
  private final WebappSpellchecker spellchecker;
  /**
   * One index per model, living as long as the model. dispose does not clear it.
   */
  private final AuthorIdIndex<AuthorNode> nodeIndexer = new AuthorIdIndex<>();

  public AuthorDocumentModel(AuthorAccess authorAccess, WebappFindReplaceSupport findReplaceSupport,
      WebappSpellchecker spellchecker) {
    this.authorAccess = authorAccess;
    this.findReplaceSupport = findReplaceSupport;
    this.spellchecker = spellchecker;
  }

  /**
   * @return The access to the document, or <code>null</code> after {@link #dispose()}.
   */
  public AuthorAccess getAuthorAccess() {
    return authorAccess;
  }

  public AuthorDocumentController getAuthorDocumentController() {
    return authorAccess.getDocumentController();
  }

  /**
   * @return The ids the client uses for the nodes of the document.
   */
  public AuthorIdIndex<AuthorNode> getNodeIndexer() {
    return nodeIndexer;
  }

  public WebappFindReplaceSupport getFindReplaceSupport() {
    return findReplaceSupport;
  }

  public WebappSpellchecker getSpellchecker() {
    return spellchecker;
  }

  /**
   * @return The CSS of the document with its active style groups.
   * @throws IOException If a style sheet cannot be read.
   */
  public String getCssContent() throws IOException {
    // The editor access must be an IWebappAuthorEditorAccess. Any other kind gives a
    // ClassCastException.
    return ((IWebappAuthorEditorAccess) authorAccess.getEditorAccess()).getCssContent();
  }

  /**
   * Lets go of the document.
   */
  public void dispose() {
    authorAccess = null;
  }

  /**
   * @param writer Where the rendered HTML goes.
   * @return A renderer of this document.
   */
  public AuthorHTMLRenderer createRenderer(java.io.Writer writer) {
    // The renderer keeps this model and reads the style sheets again on each style query.
    return new AuthorHTMLRenderer(this, writer);
  }
}
