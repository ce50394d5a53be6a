package ro.dalvetec.ecss.dom;

import java.util.ArrayDeque;
import java.util.Deque;

/** The nodes open while a document is built: the innermost one receives the content being parsed. */
public class ParseContext {
  private final Deque<NodeImpl> open = new ArrayDeque<>();

  public NodeImpl getCurrentNode() {
    // Returns null when nothing is open, while pop throws on an empty deque.
    return open.peek();
  }

  public void push(NodeImpl node) {
    open.push(node);
  }

  public NodeImpl pop() {
    return open.pop();
  }
}
