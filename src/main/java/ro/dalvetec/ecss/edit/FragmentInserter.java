package ro.dalvetec.ecss.edit;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.dom.ContentPiece;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.NodeCopier;
import ro.dalvetec.ecss.dom.NodeImpl;
import ro.dalvetec.ecss.dom.content.ContentImpl;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/** Inserts a copy of a fragment into a document. */
public final class FragmentInserter {
  private FragmentInserter() {
  }

  /** Inserts a copy of the fragment at the offset, into the node that holds the offset; returns the piece put in. */
  public static ContentPiece insertFragment(DocumentImpl doc, AuthorDocumentFragment fragment, int offset)
      throws BadLocationException {
    // The fragment's text goes into a new content starting at 0, and the nodes copied below are
    // placed against that content.
    ContentImpl content = new ContentImpl();
    content.insertString(0, fragment.getContent().getString(0, fragment.getContent().getLength()));
    List<NodeImpl> nodes = new ArrayList<>();
    for (AuthorNode node : fragment.getContentNodes()) {
      // Every content node of the fragment must be a NodeImpl, or the cast fails. Offset 0 matches
      // where the text was put above.
      nodes.add(NodeCopier.copySubtree((NodeImpl) node, content, 0));
    }
    // The piece goes into whichever node holds the offset; the caller cannot choose the parent.
    ContentPiece piece = new ContentPiece(ContentPiece.getNodeAt(doc, offset), offset, content, nodes);
    piece.insert();
    return piece;
  }
}
