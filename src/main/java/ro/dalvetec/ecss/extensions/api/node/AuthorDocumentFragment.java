/*
 * Holds a detached piece of a document: a content buffer, the top-level nodes placed over it, and
 * a start and end offset. The constructor keeps the given content and node list as they are, and
 * getLength reads the length from the content. clone builds a new content with the same text and
 * passes each top-level node to NodeCopier.copySubtree against that new content at offset 0. The
 * clone therefore gets its own content and node list in place of the originals.
 */
package ro.dalvetec.ecss.extensions.api.node;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.dom.NodeCopier;
import ro.dalvetec.ecss.dom.NodeImpl;
import ro.dalvetec.ecss.dom.content.ContentImpl;
import ro.dalvetec.ecss.extensions.api.Content;

/** A piece of a document: its own content and the nodes over it, with offsets relative to that content. */
public class AuthorDocumentFragment implements Cloneable {
  private Content content;
  private List<AuthorNode> contentNodes;
  private final int startOffset;
  private final int endOffset;
  /**
   * The raw List is stored as a List<AuthorNode> unchecked, so a wrong element type only fails
   * when it is read.
   */
  @SuppressWarnings("unchecked")
  public AuthorDocumentFragment(Content content, List contentNodes, int startOffset, int endOffset) {
    this.content = content;
    this.contentNodes = contentNodes;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }
  public Content getContent() { return content; }
  public List<AuthorNode> getContentNodes() { return contentNodes; }
  public int getStartOffset() { return startOffset; }
  public int getEndOffset() { return endOffset; }
  public int getLength() { return content.getLength(); }
  /** A copy with its own content and its own copies of the nodes. */
  @Override
  public AuthorDocumentFragment clone() throws CloneNotSupportedException {
    // super.clone gives a shallow copy, so the final offsets carry over and only the content and
    // nodes are replaced below.
    AuthorDocumentFragment clone = (AuthorDocumentFragment) super.clone();
    try {
      ContentImpl copy = new ContentImpl();
      // Copies the whole text, from 0 to the current length, into the empty new content.
      copy.insertString(0, content.getString(0, content.getLength()));
      List<AuthorNode> nodes = new ArrayList<>();
      for (AuthorNode node : contentNodes) {
        nodes.add(NodeCopier.copySubtree((NodeImpl) node, copy, 0));
      }
      clone.content = copy;
      clone.contentNodes = nodes;
    } catch (BadLocationException e) {
      // A failure while reading or inserting the text surfaces as CloneNotSupportedException
      // carrying the same message.
      throw new CloneNotSupportedException(e.getMessage());
    }
    return clone;
  }
}
