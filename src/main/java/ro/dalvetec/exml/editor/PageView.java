package ro.dalvetec.exml.editor;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A page shown in the editor's window.
 */
public abstract class PageView extends JPanel implements ContentPage {

  /**
   * JPanel is Serializable, so subclasses inherit this fixed version id unless they declare their
   * own.
   */
  private static final long serialVersionUID = 1L;

  /** Called before a document is opened in the editor. */
  public abstract void beforeOpen();

  /**
   * Called after a document was opened.
   * @param stored Whether the open succeeded.
   */
  public abstract void afterOpen(boolean stored, URL url);

  /** @return The icon of the mode button. */
  public abstract Icon getIcon();

  /** @return The tool tip of the mode button. */
  public abstract String getToolTip();
}
