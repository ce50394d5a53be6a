package ro.dalvetec.ecss.extensions.api.node;

/** The document node: the top of the tree. */
public interface AuthorDocument extends AuthorParentNode {
  /**
   * The document node is distinct from its root element, which this returns.
   */
  AuthorElement getRootElement();
  int getLength();
}
