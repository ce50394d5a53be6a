/*
 * Declares what an extension may ask of the editor showing one document: caret and selection,
 * highlights, the modified flag, the session attributes, the extensions bundle and a stream of its
 * content.
 */
package ro.dalvetec.ecss.extensions.api.access;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import ro.dalvetec.ecss.extensions.api.AuthorSelectionModel;
import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorHighlighter;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlighter;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/** The editor of one document: its location, caret, selection, highlights, modified flag and session. */
public interface AuthorEditorAccess {
  URL getEditorLocation();
  EditingSessionContext getEditingContext();
  int getCaretOffset();
  void setCaretPosition(int offset);
  void select(int startOffset, int endOffset);
  /**
   * hasSelection, getSelectionStart and getSelectionEnd describe one selection; several intervals
   * come from getAuthorSelectionModel.
   */
  boolean hasSelection();
  int getSelectionStart();
  int getSelectionEnd();
  AuthorNode getFullySelectedNode();
  AuthorSelectionModel getAuthorSelectionModel();
  AuthorHighlighter getHighlighter();
  AuthorPersistentHighlighter getPersistentHighlighter();
  ExtensionsBundle getExtensionsBundle();
  boolean isModified();
  void setModified(boolean modified);
  UnsavedContentReferenceManager getUnsavedContentReferenceManager();
  /**
   * Reads the content as a stream and may fail with IOException, so callers must close the stream
   * and handle the error.
   */
  InputStream createContentInputStream() throws IOException;
  ro.dalvetec.ecss.css.Styles getStyles(ro.dalvetec.ecss.extensions.api.node.AuthorNode node);
}
