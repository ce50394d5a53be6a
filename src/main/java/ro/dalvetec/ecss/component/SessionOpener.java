package ro.dalvetec.ecss.component;

import java.awt.Rectangle;

import javax.swing.text.BadLocationException;

/**
 * Opens the editing session at the caret: focuses the view and shows the caret.
 */
public class SessionOpener implements Runnable {
  private final AuthorComponent component;

  public SessionOpener(AuthorComponent component) {
    this.component = component;
  }

  @Override
  public void run() {
    AuthorViewportComponent viewport = component.getAuthorViewport();
    // Focus is requested before the caret is scrolled into view.
    viewport.requestFocusInWindow();
    try {
      Rectangle r = viewport.modelToView(viewport.getCaretOffset());
      // A null rectangle leaves the scroll position as it is.
      if (r != null) {
        viewport.scrollRectToVisible(r);
      }
    } catch (BadLocationException e) {
      // The caret is always inside the view.
    }
  }
}
