package ro.dalvetec.ecss.dom.builder;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

import ro.dalvetec.document.PositionedInfoMapper;
import ro.dalvetec.document.PositionedInfoMapper.CancelException;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.DocumentNode;
import ro.dalvetec.ecss.dom.NodeImpl;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/** The XML text of a document with a tree of its elements and text runs, each knowing its range in the text. */
public class ContentFragment {
  private final DocumentImpl document;
  private DocumentNode root;

  ContentFragment(DocumentImpl document) {
    this.document = document;
  }

  public Object getRoot() {
    return root;
  }

  /**
   * Writes the document as it is saved (the text the messages are about), builds the node tree over it and hands
   * the text to the mapper. Text runs are in the tree when asked; the text is written as the document holds it
   * either way (no formatting is applied). With cancel checks, an interrupted thread stops the build.
   */
  public void process(PositionedInfoMapper mapper, boolean withTextRuns, boolean asWritten, boolean checkCancel)
      throws IOException, CancelException {
    // Keyed by node identity. For each written node, r[0] and r[3] bound its whole text, r[1] and
    // r[2] bound its content part, and r[1] is negative when no content part was written.
    Map<NodeImpl, int[]> ranges = new IdentityHashMap<>();
    String text = DocumentSerializer.serialize(document, document.getDocumentSupport().getSerializationInfo(document),
        false, ranges);
    // The root covers the whole Author document and the whole text.
    root = new DocumentNode(DocumentNode.ELEMENT, document.getStartOffset(), document.getEndOffset(), 0, text.length());
    build(document, root, ranges, 0, withTextRuns, checkCancel);
    // The mapper gets the text only after the tree is built, so a cancelled build leaves the
    // mapper's text unchanged.
    mapper.setText(text);
  }

  private void build(NodeImpl parent, DocumentNode into, Map<NodeImpl, int[]> ranges, int textStart,
      boolean withTextRuns, boolean checkCancel) throws CancelException {
    // Cancellation is checked once per element visited.
    if (checkCancel && Thread.currentThread().isInterrupted()) {
      throw new CancelException();
    }
    int authorPrev = parent.getStartOffset();
    int textPrev = textStart;
    for (Object c : parent.getContentNodes()) {
      NodeImpl child = (NodeImpl) c;
      int[] r = ranges.get(child);
      // Nodes with no written range are skipped and do not move either cursor.
      if (r == null) {
        continue;
      }
      // Text runs are made only inside elements, never at document level. With the parent marker
      // at 10, a child at 11 leaves no run, while a child at 14 gives the run 10..13.
      if (withTextRuns && parent != document && child.getStartOffset() > authorPrev + 1) {
        into.getChildren().add(new DocumentNode(DocumentNode.TEXT, authorPrev, child.getStartOffset() - 1, textPrev, r[0]));
      }
      if (child.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
        DocumentNode element = new DocumentNode(DocumentNode.ELEMENT, child.getStartOffset(), child.getEndOffset(), r[0], r[3]);
        into.getChildren().add(element);
        // A negative content start means no content part was written, so the children are not
        // walked.
        if (r[1] >= 0) {
          build(child, element, ranges, r[1], withTextRuns, checkCancel);
        }
      }
      authorPrev = child.getEndOffset();
      // Comments, PIs and references also move both cursors past themselves, though they get no
      // tree node.
      textPrev = r[3];
    }
    int[] own = ranges.get(parent);
    // The closing run ends where the parent's content part ends in the text.
    if (withTextRuns && parent != document && own != null && parent.getEndOffset() > authorPrev + 1) {
      into.getChildren().add(new DocumentNode(DocumentNode.TEXT, authorPrev, parent.getEndOffset() - 1, textPrev, own[2]));
    }
  }
}
