package ro.dalvetec.ecss.dom;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/** A node that holds content, as the editor's own code sees it: an element, a reference or the document. */
public interface AuthorElement extends AuthorNode {
  /** Whether the node's content comes from elsewhere (a reference), so its markers bound what can be edited here. */
  boolean isBoundary();
}
