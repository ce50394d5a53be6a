package ro.dalvetec.exml.workspace.api.editor.page.author.css;

/**
 * A group of style sheets of a document type, chosen together by its title.
 */
public class CSSGroup {

  private final String title;
  private final boolean mainSource;

  /**
   * @param title The title (a message key or the text).
   * @param mainSource <code>true</code> for the main style; the others are alternates added to it.
   */
  public CSSGroup(String title, boolean mainSource) {
    this.title = title;
    this.mainSource = mainSource;
  }

  public String getTitle() {
    return title;
  }

  public boolean isMainSource() {
    return mainSource;
  }
}
