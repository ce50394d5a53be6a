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
import ro.dalvetec.ecss.extensions.api.AuthorListenerAdapter;
import ro.dalvetec.ecss.extensions.api.DocumentContentDeletedEvent;
import ro.dalvetec.ecss.extensions.api.DocumentContentInsertedEvent;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.g.AuthorDocumentController;

/**
 * The Author view of a document: its content, offset for offset (an element's start and end marker
 * shown as '\u2039' and '\u203a'), with the caret, the selection and the highlights of the view.
 */
public class AuthorViewportComponent extends JTextArea {
  private static final long serialVersionUID = 1L;

  private final DocumentController controller;

  public AuthorViewportComponent(DocumentController controller) {
    this.controller = controller;
    setEditable(false);
    setLineWrap(true);
    setWrapStyleWord(true);
    setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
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
    caret.setBlinkRate(0);
    setCaret(caret);
    showContent();
    controller.addAuthorListener(new AuthorListenerAdapter() {
      @Override
      public void contentInserted(DocumentContentInsertedEvent e) {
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
    int caretOffset = getCaretPosition();
    char[] chars;
    try {
      chars = controller.getDocumentRoot().getContent().getString(0,
          controller.getDocumentRoot().getContent().getLength()).toCharArray();
    } catch (BadLocationException e) {
      return;
    }
    markNodes((NodeImpl) controller.getDocumentRoot(), chars);
    setText(new String(chars));
    setCaretPosition(Math.min(caretOffset, chars.length));
  }

  private static void markNodes(NodeImpl node, char[] chars) {
    if (node.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
      mark(chars, node.getStartOffset(), '\u2039');
      mark(chars, node.getEndOffset(), '\u203a');
    }
    List<?> children = node.getContentNodes();
    if (children != null) {
      for (Object child : children) {
        markNodes((NodeImpl) child, chars);
      }
    }
  }

  private static void mark(char[] chars, int offset, char c) {
    if (offset >= 0 && offset < chars.length) {
      chars[offset] = c;
    }
  }

  /**
   * @return The highlighter of the view, for highlights that are not saved with the document.
   */
  public Highlighter getNonPersistentHighlighter() {
    return getHighlighter();
  }

  public AuthorDocumentController getController() {
    return controller;
  }

  /**
   * Moves the caret, dropping the selection.
   */
  public void moveTo(int offset) {
    setCaretPosition(offset);
  }

  /**
   * @param offset The new caret offset.
   * @param select <code>true</code> to select from the old caret offset to the new one.
   */
  public void moveTo(int offset, boolean select) {
    if (select) {
      moveCaretPosition(offset);
    } else {
      setCaretPosition(offset);
    }
  }

  public int getCaretOffset() {
    return getCaretPosition();
  }
}
