package ro.dalvetec.ecss.extensions.api.content;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/** What lies at an offset: inside text, or on the start or end marker of a node. */
public class OffsetInformation {
  /**
   * Possible values of positionType. The constructor stores whatever it is given without checking
   * it, and either node may be null.
   */
  public static final int IN_CONTENT = 0;
  public static final int ON_START_MARKER = 1;
  public static final int ON_END_MARKER = 2;
  private final int positionType;
  private final AuthorNode nodeForOffset;
  private final AuthorNode nodeForMarkerOffset;
  public OffsetInformation(int positionType, AuthorNode nodeForOffset, AuthorNode nodeForMarkerOffset) {
    this.positionType = positionType;
    this.nodeForOffset = nodeForOffset;
    this.nodeForMarkerOffset = nodeForMarkerOffset;
  }
  public int getPositionType() { return positionType; }
  public AuthorNode getNodeForOffset() { return nodeForOffset; }
  public AuthorNode getNodeForMarkerOffset() { return nodeForMarkerOffset; }
}
