package ro.dalvetec.exml.workspace.api.editor.page.author.css;

import java.net.URL;
import java.util.List;

/**
 * A group of style sheets of a document type, chosen together by its title.
 */
public class CSSGroup {

  private final String title;
  private final boolean mainSource;
  private final List<URL> cssUrls;

  /**
   * @param title The title (a message key or the text).
   * @param mainSource <code>true</code> for the main style; the others are alternates added to it.
   * @param cssUrls The style sheets of the group.
   */
  public CSSGroup(String title, boolean mainSource, List<URL> cssUrls) {
    this.title = title;
    this.mainSource = mainSource;
    // The list is kept by reference, not copied, so later changes by the caller show through
    // getCssUrls.
    this.cssUrls = cssUrls;
  }

  public String getTitle() {
    return title;
  }

  public boolean isMainSource() {
    return mainSource;
  }

  public List<URL> getCssUrls() {
    return cssUrls;
  }
}
