package ro.dalvetec.ecss.extensions.api.webapp.access;

import java.io.IOException;
import java.util.Set;

import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;

/**
 * The editor of a document in the web application.
 */
public interface IWebappAuthorEditorAccess extends AuthorEditorAccess {

  /**
   * Applies the style groups with the given titles.
   *
   * @throws IOException If a style sheet cannot be read.
   */
  void changeActiveCssGroups(Set<String> cssTitles) throws IOException;

  /**
   * @return The CSS of the document with the active style groups.
   */
  String getCssContent() throws IOException;

  /**
   * @return Why the document cannot be edited, or <code>null</code> if it can.
   */
  ReadOnlyReason getReadOnlyReason();
}
