package ro.dalvetec.servlet.patches;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Thrown when trying to compute an ID if an ID is not generated for the node. 
 */
public class IdNotGeneratedException extends Exception {
  /**
   * Serial version ID.
   */
  private static final long serialVersionUID = -8473179110918808708L;
  
  /**
   * Constructor.
   *  
   * @param node The element node that does not have an ID generated.
   */
  public IdNotGeneratedException(AuthorNode node) {
    // The node must not be null. A null parent is printed as "null".
    super("Node " + node + " in parent " + node.getParent() + " does not have a generated id");
  }
}
