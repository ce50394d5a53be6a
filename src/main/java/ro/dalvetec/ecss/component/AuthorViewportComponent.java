/*
 * Shows a document's content in a read-only text area, one character per content offset. Each
 * element's start and end marker offsets are overwritten with angle-quote characters, so positions
 * in the text equal content offsets. Controller events drive updates: an insertion or deletion
 * reloads the whole text, and any change to persistent highlights repaints them; both run later on
 * the event thread through invokeLater. The colour of each persistent highlight goes from its
 * type, to a painter chosen by the highlights provider, to a plain Swing highlight. Caret and
 * selection are the text area's own, and the viewport methods read them directly.
 */
package ro.dalvetec.ecss.component;

import java.awt.Font;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Highlighter;

import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dom.NodeImpl;
import ro.dalvetec.ecss.changetracking.ChangeTrackingPainter;
import ro.dalvetec.ecss.extensions.api.AuthorListenerAdapter;
import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlightsListener;
import ro.dalvetec.ecss.extensions.api.highlights.ColorHighlightPainter;
import ro.dalvetec.ecss.extensions.api.highlights.Highlight;
import ro.dalvetec.ecss.extensions.api.highlights.HighlightPainter;
import ro.dalvetec.ecss.highlight.HighlightItem;
import ro.dalvetec.ecss.extensions.api.DocumentContentDeletedEvent;
import ro.dalvetec.ecss.extensions.api.DocumentContentInsertedEvent;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;

/**
 * The Author view of a document: its content, offset for offset (an element's start and end marker
 * shown as '\u2039' and '\u203a'), with the caret, the selection, the highlights of the view and
 * the document's persistent highlights (comments and tracked changes) painted under them.
 */
public class AuthorViewportComponent extends JTextArea implements IAuthorViewport {
  private static final long serialVersionUID = 1L;

  private final DocumentController controller;
  /**
   * These are the tags of the persistent highlights now painted. They are kept so that each
   * repaint removes exactly these and leaves other highlights in the same highlighter alone.
   */
  private final List<Object> persistentTags = new java.util.ArrayList<>();

  public AuthorViewportComponent(DocumentController controller) {
    this.controller = controller;
    // The text is never edited directly; it changes only when showContent reloads it from the
    // controller.
    setEditable(false);
    setLineWrap(true);
    setWrapStyleWord(true);
    setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
    // Overriding these checks keeps the caret and the selection drawn even when the area does not
    // have focus.
    DefaultCaret caret = new DefaultCaret() {
      private static final long serialVersionUID = 1L;

      @Override
      public boolean isVisible() {
        return true;
      }

      @Override
      public boolean isSelectionVisible() {
        return true;
      }
    };
    // A blink rate of 0 draws the caret steadily.
    caret.setBlinkRate(0);
    setCaret(caret);
    // Fills the view before the listeners are registered, so it starts with the current content.
    showContent();
    controller.getPersistentHighlighter().addHighlightsListener(new AuthorPersistentHighlightsListener() {
      @Override
      public void highlightsChanged() {
        // Every change queues a full repaint on the event thread, so the listener may be called
        // from any thread. Several quick changes each queue their own repaint.
        SwingUtilities.invokeLater(AuthorViewportComponent.this::paintPersistentHighlights);
      }

      @Override
      public void highlightUpdated(AuthorPersistentHighlight h) {
        highlightsChanged();
      }

      @Override
      public void highlightRemoved(AuthorPersistentHighlight h) {
        highlightsChanged();
      }

      @Override
      public void highlightAdded(AuthorPersistentHighlight h) {
        highlightsChanged();
      }
    });
    controller.addAuthorListener(new AuthorListenerAdapter() {
      @Override
      public void contentInserted(DocumentContentInsertedEvent e) {
        // Any insertion or deletion rebuilds the whole text. Attribute changes do not.
        SwingUtilities.invokeLater(AuthorViewportComponent.this::showContent);
      }

      @Override
      public void contentDeleted(DocumentContentDeletedEvent e) {
        SwingUtilities.invokeLater(AuthorViewportComponent.this::showContent);
      }
    });
  }

  /**
   * Shows the document content again, keeping the caret.
   */
  private void showContent() {
    // setText replaces everything, so the caret is read first and restored, clamped to the new
    // length: a caret at 50 in content shrunk to 40 characters ends at 40.
    int caretOffset = getCaretPosition();
    char[] chars;
    try {
      chars = controller.getDocumentRoot().getContent().getString(0,
          controller.getDocumentRoot().getContent().getLength()).toCharArray();
    } catch (BadLocationException e) {
      return;
    }
    // Markers overwrite characters in place, so the text keeps its length and its offsets stay
    // content offsets.
    markNodes((NodeImpl) controller.getDocumentRoot(), chars);
    setText(new String(chars));
    setCaretPosition(Math.min(caretOffset, chars.length));
    // The highlights are painted again over the new text.
    paintPersistentHighlights();
  }

  /**
   * Paints the persistent highlights again, each in the colour its painter gives.
   */
  private void paintPersistentHighlights() {
    // Old tags are removed first, so repainting does not stack the highlights twice.
    for (Object tag : persistentTags) {
      getHighlighter().removeHighlight(tag);
    }
    persistentTags.clear();
    // Asks the highlight model for everything from offset 0 to the content length.
    for (HighlightItem item : controller.getHighlightManager().getHighlightModel().getHighlights(0,
        controller.getDocumentRoot().getContent().getLength(), null, false)) {
      HighlightPainter painter = getAuthorHighlightsProvider().getHighlightFor(item).getPainter();
      // A change tracking painter gives its lighter background tint; any other painter is taken as
      // a colour painter. Example: the red deletion colour (220, 0, 0) becomes (255 - 35/4, 255 -
      // 255/4, 255 - 255/4) = (247, 192, 192).
      ro.dalvetec.exml.view.graphics.Color c = painter instanceof ChangeTrackingPainter
          ? ((ChangeTrackingPainter) painter).getPaintColor(false) : ((ColorHighlightPainter) painter).getBgColor();
      try {
        // Swing's end is exclusive, so 1 is added to make the item's end offset painted as well:
        // an item from 10 to 14 covers Swing's range [10, 15).
        persistentTags.add(((javax.swing.text.DefaultHighlighter) getHighlighter()).addHighlight(item.getStartOffset(),
            item.getEndOffset() + 1, new javax.swing.text.DefaultHighlighter.DefaultHighlightPainter(
                new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue()))));
      } catch (BadLocationException e) {
        // A highlight outside the shown text is not painted.
      }
    }
  }

  @Override
  public SelectionModel getAPISelectionModel() {
    // Reads the area's selection each time. With nothing selected, the interval has start equal to
    // end at the caret.
    return () -> new ContentInterval(getSelectionStart(), getSelectionEnd());
  }

  @Override
  public boolean hasSelection() {
    // Start and end are equal when nothing is selected.
    return getSelectionStart() != getSelectionEnd();
  }

  /**
   * Comments are painted yellow, custom highlights green, insertions blue, deletions red and
   * attribute changes orange.
   */
  @Override
  public HighlightsProvider getAuthorHighlightsProvider() {
    // Creates a new painter on every call, chosen by type. The default branch paints every
    // remaining type, such as attribute changes, orange.
    return entry -> {
      HighlightPainter painter;
      switch (entry.getType()) {
        case COMMENT:
          painter = new ColorHighlightPainter(new ro.dalvetec.exml.view.graphics.Color(255, 235, 130));
          break;
        case CUSTOM_HIGHLIGHT:
          painter = new ColorHighlightPainter(new ro.dalvetec.exml.view.graphics.Color(180, 235, 180));
          break;
        case CHANGE_INSERT:
          painter = new ChangeTrackingPainter(new ro.dalvetec.exml.view.graphics.Color(0, 80, 220), false);
          break;
        case CHANGE_DELETE:
          painter = new ChangeTrackingPainter(new ro.dalvetec.exml.view.graphics.Color(220, 0, 0), true);
          break;
        default:
          painter = new ChangeTrackingPainter(new ro.dalvetec.exml.view.graphics.Color(230, 130, 0), false);
          break;
      }
      final HighlightPainter p = painter;
      return new Highlight() {
        @Override
        public int getStartOffset() {
          return entry.getStartOffset();
        }

        @Override
        public int getEndOffset() {
          return entry.getEndOffset();
        }

        @Override
        public String getId() {
          // The id joins the type and the start offset, for example CHANGE_INSERT@12, so two
          // highlights of one type starting at the same offset share an id.
          return entry.getType() + "@" + entry.getStartOffset();
        }

        @Override
        public HighlightPainter getPainter() {
          return p;
        }

        @Override
        public Object getAdditionalData() {
          // The entry itself is returned, so callers can reach the persistent highlight behind the
          // painting.
          return entry;
        }
      };
    };
  }

  private static void markNodes(NodeImpl node, char[] chars) {
    // Only elements get markers; other nodes are still walked for their children.
    if (node.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
      mark(chars, node.getStartOffset(), '\u2039');
      mark(chars, node.getEndOffset(), '\u203a');
    }
    // A node with null children is a leaf, and recursion stops there.
    List<?> children = node.getContentNodes();
    if (children != null) {
      for (Object child : children) {
        markNodes((NodeImpl) child, chars);
      }
    }
  }

  private static void mark(char[] chars, int offset, char c) {
    // A marker offset outside the text, for example one equal to its length, is skipped.
    if (offset >= 0 && offset < chars.length) {
      chars[offset] = c;
    }
  }

  /**
   * @return The highlighter of the view, for highlights that are not saved with the document.
   */
  public Highlighter getNonPersistentHighlighter() {
    // This is the same highlighter that holds the persistent tags; repaints remove only those
    // tags, so highlights added here stay.
    return getHighlighter();
  }

  @Override
  public AuthorDocumentController getController() {
    return controller;
  }

  /**
   * Moves the caret, dropping the selection.
   */
  public void moveTo(int offset) {
    // setCaretPosition moves both dot and mark, so any selection is dropped.
    setCaretPosition(offset);
  }

  /**
   * @param offset The new caret offset.
   * @param select <code>true</code> to select from the old caret offset to the new one.
   */
  public void moveTo(int offset, boolean select) {
    if (select) {
      // moveCaretPosition leaves the mark where it was, so the selection runs from the mark to the
      // new offset.
      moveCaretPosition(offset);
    } else {
      setCaretPosition(offset);
    }
  }

  @Override
  public int getCaretOffset() {
    // The caret offset is a content offset, because the shown text keeps one character per offset.
    return getCaretPosition();
  }
}
