package ro.dalvetec.servlet.mutation.authorrefs;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * A place in a document that stays valid while the document changes around it.
 */
public interface AuthorRef {

  /**
   * Ask again after each change instead of keeping the returned offsets.
   */
  AuthorNode getNode();

  int getStartOffset();

  int getEndOffset();
}
