package ro.dalvetec.ecss.extensions.api.webapp.doctype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import ro.dalvetec.ecss.extensions.api.AuthorResourceBundle;
import ro.dalvetec.exml.workspace.api.editor.page.author.css.CSSGroup;

/**
 * What the web application knows of a document type (framework): its id, the documents it is for
 * (by their root element), its messages and its styles.
 */
public class DocumentTypeInfo {

  private final String id;
  private final String rootName;
  private final String rootNamespace;
  /**
   * May be null; the repository's loader always passes null here.
   */
  private final AuthorResourceBundle authorResourceBundle;
  private final List<CSSGroup> availableCssGroups;

  /**
   * @param rootName The local name of the root element of its documents.
   * @param rootNamespace The namespace of that element, <code>null</code> for none.
   */
  public DocumentTypeInfo(String id, String rootName, String rootNamespace, AuthorResourceBundle authorResourceBundle,
      List<CSSGroup> availableCssGroups) {
    this.id = id;
    this.rootName = rootName;
    this.rootNamespace = rootNamespace;
    this.authorResourceBundle = authorResourceBundle;
    // The list is copied, so later changes to the caller's list do not show here. The getter still
    // returns this copy itself, not a further copy.
    this.availableCssGroups = new ArrayList<>(availableCssGroups);
  }

  public String getId() {
    return id;
  }

  /**
   * @return <code>true</code> if a document with this root element is of this type.
   */
  public boolean matches(String localName, String namespace) {
    // A null namespace matches only null. The loader turns an empty rootNamespace into null so
    // that it matches a root with no namespace.
    return Objects.equals(rootName, localName) && Objects.equals(rootNamespace, namespace);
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
