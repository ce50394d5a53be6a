package ro.dalvetec.ecss.dom;

import java.util.ArrayList;
import java.util.List;

import ro.dalvetec.document.PositionedInfoMapper.MappedNode;

/**
 * A node of the content built from a document's XML text: an element (type 1) or a run of text (type 3), with its
 * Author offsets and its range in the text. A text run's start offset is the offset just before its first character.
 */
public class DocumentNode implements MappedNode {
  /**
   * These are the DOM node type codes: 1 for an element and 3 for text.
   */
  public static final int ELEMENT = 1;
  public static final int TEXT = 3;
  private final int type;
  private final int startOffset;
  private final int endOffset;
  /**
   * textStart and textEnd are positions in the XML text, while startOffset and endOffset are
   * Author content offsets.
   */
  private final int textStart;
  private final int textEnd;
  /**
   * getChildren and getMappedChildren return this same list, so additions through either one are
   * seen by both.
   */
  private final List<DocumentNode> children = new ArrayList<>();

  public DocumentNode(int type, int startOffset, int endOffset, int textStart, int textEnd) {
    this.type = type;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.textStart = textStart;
    this.textEnd = textEnd;
  }

  public int getType() {
    return type;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }

  @Override
  public int getTextStart() {
    return textStart;
  }

  @Override
  public int getTextEnd() {
    return textEnd;
  }

  public List<DocumentNode> getChildren() {
    return children;
  }

  @Override
  public List<DocumentNode> getMappedChildren() {
    return children;
  }
}
