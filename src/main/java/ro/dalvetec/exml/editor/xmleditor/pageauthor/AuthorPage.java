package ro.dalvetec.exml.editor.xmleditor.pageauthor;

import ro.dalvetec.ecss.component.AuthorComponent;
import ro.dalvetec.exml.editor.EditorPage;

/**
 * The Author page of an editor.
 */
public interface AuthorPage extends EditorPage {

  /**
   * @return The Author component the page shows.
   */
  AuthorComponent getAuthorComponent();
}
