package ro.dalvetec.ecss.edit;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.dom.ContentPiece;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.NodeImpl;
import ro.dalvetec.ecss.dom.content.ContentImpl;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;

/** Copies a range of a document into a fragment. */
public final class FragmentExtractor {
  private FragmentExtractor() {
  }

  /**
   * Copies [startOffset, endOffset] (end inclusive) of the document into a fragment. Nodes wholly in the range are
   * copied whole; nodes the range cuts are copied with only the part inside it, so the fragment is well formed.
   * The fragment holds copies only, whatever the flags ask: the model keeps no state that copies would share.
   */
  public static AuthorDocumentFragment createFragment(DocumentImpl doc, int startOffset, int endOffset,
      boolean copyNodes, boolean forContent, boolean keepChangeTracking) throws BadLocationException {
    // startOffset must be at least 1 and endOffset below the document end; startOffset ==
    // endOffset + 1 is an empty range, so (5, 4) is allowed while (5, 3) throws.
    if (startOffset < 1 || endOffset >= doc.getEndOffset() || startOffset > endOffset + 1) {
      throw new BadLocationException("Invalid fragment range " + startOffset + ", " + endOffset, startOffset);
    }
    // The fragment gets its own content, so edits to the fragment never reach the document.
    ContentImpl content = new ContentImpl();
    List<NodeImpl> nodes = new ArrayList<>();
    // An empty range copies nothing but still records its offsets in the fragment.
    if (startOffset <= endOffset) {
      ContentPiece.copyRange(doc, startOffset, endOffset, content, nodes, null);
    }
    return new AuthorDocumentFragment(content, nodes, startOffset, endOffset);
  }
}
