package ro.dalvetec.document;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the nodes the messages about a document's XML text (by line and column) refer to. A subclass builds the
 * content: the XML text and a tree of nodes that know their range in it.
 */
public abstract class PositionedInfoMapper implements Closeable {
  /** Thrown to stop building the content. */
  public static class CancelException extends Exception {
    private static final long serialVersionUID = 1L;
  }

  /** A node of the built content: its range [start, end) in the XML text and its children. */
  public interface MappedNode {
    int getTextStart();

    int getTextEnd();

    List<? extends MappedNode> getMappedChildren();
  }

  /** The nodes each message refers to (the innermost node whose text holds the message's place). */
  protected final Map<DocumentPositionedInfo, List<?>> infoNodes = new LinkedHashMap<>();
  private final List<DocumentPositionedInfo> infos;
  private final String systemId;
  private String text;

  protected PositionedInfoMapper(List<DocumentPositionedInfo> infos, String systemId) {
    this.infos = infos;
    this.systemId = systemId;
  }

  protected abstract Object getRootNode();

  protected abstract void buildContent() throws IOException;

  /** Sets the XML text the built nodes' ranges refer to. */
  public void setText(String text) {
    this.text = text;
  }

  /** Builds the content and gives each message about this document (with a line) the node it refers to. */
  protected void resolveInfos() {
    try {
      buildContent();
    } catch (IOException e) {
      return;
    }
    Object root = getRootNode();
    if (!(root instanceof MappedNode) || text == null) {
      return;
    }
    for (DocumentPositionedInfo info : infos) {
      if (info.getLine() > 0 && (info.getSystemID() == null || systemId == null || systemId.equals(info.getSystemID()))) {
        int offset = textOffset(info.getLine(), info.getColumn());
        MappedNode node = find((MappedNode) root, offset);
        if (node != null && node != root) {
          List<MappedNode> nodes = new ArrayList<>();
          nodes.add(node);
          infoNodes.put(info, nodes);
        }
      }
    }
  }

  private int textOffset(int line, int column) {
    int offset = 0;
    for (int l = 1; l < line && offset >= 0; l++) {
      offset = text.indexOf('\n', offset) + 1;
      if (offset == 0) {
        return text.length();
      }
    }
    return Math.min(text.length(), offset + Math.max(column, 1) - 1);
  }

  /** The innermost node whose text range holds the offset. */
  private static MappedNode find(MappedNode node, int offset) {
    if (offset < node.getTextStart() || offset >= node.getTextEnd()) {
      return null;
    }
    for (MappedNode child : node.getMappedChildren()) {
      MappedNode found = find(child, offset);
      if (found != null) {
        return found;
      }
    }
    return node;
  }

  @Override
  public void close() throws IOException {
    infoNodes.clear();
    text = null;
  }
}
