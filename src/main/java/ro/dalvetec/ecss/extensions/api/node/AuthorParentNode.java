package ro.dalvetec.ecss.extensions.api.node;

import java.util.List;

/** A node that holds other nodes. */
public interface AuthorParentNode extends AuthorNode {
  /**
   * AuthorHTMLRenderer walks the document's list to find xml-stylesheet instructions.
   */
  List<AuthorNode> getContentNodes();
}
