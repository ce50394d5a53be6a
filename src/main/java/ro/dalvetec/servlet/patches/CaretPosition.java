package ro.dalvetec.servlet.patches;

import java.util.Objects;
import java.util.Optional;

import javax.swing.text.BadLocationException;
import javax.ws.rs.BadRequestException;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorIdIndex;

/**
 * A position in a document as the client names it: a node (by its id) and the distance from the
 * start of that node.
 */
public class CaretPosition {

  private long referenceNodeId;
  private int distance;

  public CaretPosition() {
  }

  public CaretPosition(long referenceNodeId, int distance) {
    this.referenceNodeId = referenceNodeId;
    this.distance = distance;
  }

  /**
   * @param offset The offset in the document.
   * @param access The document.
   * @param index The node ids.
   * @param endPosition <code>true</code> if the position ends a range: it is given relative to
   * the node before the offset.
   * @param onlyIndexedNodes <code>true</code> to give no position when the node has no id yet.
   * @return The position, or nothing if the offset is outside the document.
   */
  public static Optional<CaretPosition> createCaretPosition(int offset, AuthorAccess access,
      AuthorIdIndex<AuthorNode> index, boolean endPosition, boolean onlyIndexedNodes) {
    try {
      // An end position uses the node before the offset, so a range that ends at a node boundary
      // stays with the node it closes. Example: offset 10 looks at 9. Offset 0 has no earlier
      // character and is used as it is.
      AuthorNode node = access.getDocumentController().getNodeAtOffset(endPosition && offset > 0 ? offset - 1 : offset);
      // getOrCreateId can give the node a new id. getIdIfExists returns null for a node without
      // one, and then no position is given.
      Long id = onlyIndexedNodes ? index.getIdIfExists(node) : Long.valueOf(index.getOrCreateId(node));
      if (id == null) {
        return Optional.empty();
      }
      // Example: a node starting at 4 with offset 10 gives distance 6.
      return Optional.of(new CaretPosition(id, offset - node.getStartOffset()));
    } catch (BadLocationException e) {
      return Optional.empty();
    }
  }

  /**
   * @param index The node ids.
   * @return The offset in the document.
   * @throws BadRequestException If the node is not in the document anymore.
   */
  public int getOffset(AuthorIdIndex<AuthorNode> index) {
    AuthorNode node = index.getObjectById(referenceNodeId);
    if (node == null) {
      throw new BadRequestException("Unknown node " + referenceNodeId);
    }
    // This reverses createCaretPosition for the same node and distance.
    return node.getStartOffset() + distance;
  }

  public long getReferenceNodeId() {
    return referenceNodeId;
  }

  public int getDistance() {
    return distance;
  }

  @Override
  public boolean equals(Object obj) {
    // Two positions are equal only when both the node id and the distance match. The same offset
    // reached through different nodes is not equal.
    return obj instanceof CaretPosition
        && referenceNodeId == ((CaretPosition) obj).referenceNodeId
        && distance == ((CaretPosition) obj).distance;
  }

  @Override
  public int hashCode() {
    return Objects.hash(referenceNodeId, distance);
  }
}
