package ro.dalvetec.ecss.extensions.api.webapp.doctype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.dalvetec.ecss.extensions.api.AuthorResourceBundle;
import ro.dalvetec.exml.workspace.api.editor.page.author.css.CSSGroup;

/**
 * What the web application knows of a document type (framework): its messages and its styles.
 */
public class DocumentTypeInfo {

  private final AuthorResourceBundle authorResourceBundle;
  private final List<CSSGroup> availableCssGroups;

  public DocumentTypeInfo(AuthorResourceBundle authorResourceBundle, List<CSSGroup> availableCssGroups) {
    this.authorResourceBundle = authorResourceBundle;
    this.availableCssGroups = new ArrayList<>(availableCssGroups);
  }

  /**
   * @return The messages of the document type, or <code>null</code> if it has none.
   */
  public AuthorResourceBundle getAuthorResourceBundle() {
    return authorResourceBundle;
  }

  /**
   * @return The style groups a user can choose from.
   */
  public Collection<CSSGroup> getAvailableCssGroups() {
    return availableCssGroups;
  }
}
