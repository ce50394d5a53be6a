package ro.dalvetec.ecss.extensions.api.node;

import java.util.List;

import ro.dalvetec.ecss.extensions.api.Content;

/** A piece of a document: its own content and the nodes over it, with offsets relative to that content. */
public class AuthorDocumentFragment implements Cloneable {
  private Content content;
  private List<AuthorNode> contentNodes;
  private final int startOffset;
  private final int endOffset;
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
  @Override
  public AuthorDocumentFragment clone() throws CloneNotSupportedException {
    return (AuthorDocumentFragment) super.clone();
  }
}
