package ro.dalvetec.servlet.mutation.authorrefs;

import java.util.Objects;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Author document ref which represents a location in a text.
 */
public class AuthorTextRef implements AuthorRef {
  /**
   * The parent node of the text.
   */
  private final AuthorNode parentNode;
  
  /**
   * The previous sibling of the text if present, otherwise possibly null.
   */
  private final AuthorNode previousSibling;
  
  /**
   * The next sibling of the text if present, otherwise possibly null.
   */
  private AuthorNode nextSibling;

  /**
   * Constructor.
   * 
   * @param parentNode The parent of the text.
   * @param previousSibling The previous sibling of the text if present, otherwise possibly null.
   * @param nextSibling The next sibling of the text if present, otherwise possibly null.
   */
  public AuthorTextRef(AuthorNode parentNode, AuthorNode previousSibling, AuthorNode nextSibling) {
    // The next sibling is kept only for computing the end offset. It plays no part in equality.
    this.parentNode = parentNode;
    this.previousSibling = previousSibling;
    this.nextSibling = nextSibling;
  }

  /**
   * @return The parent of the text node.
   */
  public AuthorNode getParentNode() {
    return parentNode;
  }
  
  /**
   * @return The previous sibling of the text if present, otherwise possibly null.
   */
  public AuthorNode getPreviousSibling() {
    return previousSibling;
  }
  
  @Override
  public AuthorNode getNode() {
    return getParentNode();
  }

  @Override
  public int getStartOffset() {
    // With no previous sibling the text begins just after the parent's start offset. Example: a
    // parent at 10..20 gives a start of 11.
    if (previousSibling == null) {
      return getParentNode().getStartOffset() + 1;
    } else {
      return previousSibling.getEndOffset() + 1;
    }
  }

  @Override
  public int getEndOffset() {
    // With no next sibling the text ends just before the parent's end offset. Example: a parent at
    // 10..20 gives an end of 19.
    if (nextSibling == null) {
      return getParentNode().getEndOffset() - 1;
    } else {
      return nextSibling.getStartOffset() - 1;
    }
  }
  
  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so the hashCode and equals contract holds
    // while nextSibling is left out.
    return Objects.hash(parentNode, previousSibling);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    AuthorTextRef other = (AuthorTextRef) obj;
    if (parentNode == null) {
      if (other.parentNode != null)
        return false;
    } else if (!parentNode.equals(other.parentNode))
      return false;
    // nextSibling is not compared, so two refs that differ only in their next sibling are equal.
    if (previousSibling == null) {
      if (other.previousSibling != null)
        return false;
    } else if (!previousSibling.equals(other.previousSibling))
      return false;
    return true;
  }
}
