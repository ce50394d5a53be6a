package ro.dalvetec.ecss.component;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;

/**
 * The Author editing component of one document: its view in a scroll pane, and the access to the
 * document that operations use.
 */
public class AuthorComponent extends JPanel {
  private static final long serialVersionUID = 1L;

  private final AuthorViewportComponent viewport;
  private final AuthorAccess authorAccess;

  /**
   * @param authorAccess The access to the document; its controller is the one the view shows.
   */
  public AuthorComponent(AuthorAccessImpl authorAccess) {
    super(new BorderLayout());
    this.authorAccess = authorAccess;
    // The view shows the controller of this same access, so operations and view act on one
    // document.
    this.viewport = new AuthorViewportComponent(authorAccess.getController());
    add(new JScrollPane(viewport), BorderLayout.CENTER);
  }

  public AuthorViewportComponent getAuthorViewport() {
    return viewport;
  }

  public AuthorAccess getAuthorAccess() {
    return authorAccess;
  }

  @Override
  public void requestFocus() {
    // Focus goes to the view, which holds the caret, not to this panel or its scroll pane.
    viewport.requestFocusInWindow();
  }
}
