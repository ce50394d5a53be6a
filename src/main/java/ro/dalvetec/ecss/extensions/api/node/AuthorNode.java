package ro.dalvetec.ecss.extensions.api.node;

import javax.swing.text.BadLocationException;
import java.net.URL;

/** A node of the document tree: it has a start and an end marker in the document content. */
public interface AuthorNode {
  /**
   * Values returned by getType. AuthorHTMLRenderer compares against NODE_TYPE_PI to find
   * processing instructions.
   */
  int NODE_TYPE_ELEMENT = 0;
  int NODE_TYPE_TEXT = 1;
  int NODE_TYPE_DOCUMENT = 2;
  int NODE_TYPE_COMMENT = 3;
  int NODE_TYPE_CDATA = 4;
  int NODE_TYPE_PI = 5;
  int NODE_TYPE_DOCTYPE = 6;
  int NODE_TYPE_REFERENCE = 7;

  int getType();
  String getName();
  String getDisplayName();
  AuthorNode getParent();
  AuthorDocument getOwnerDocument();
  int getStartOffset();
  int getEndOffset();
  String getTextContent() throws BadLocationException;
  URL getXMLBaseURL();
  boolean isDescendentOf(AuthorNode node);
}
