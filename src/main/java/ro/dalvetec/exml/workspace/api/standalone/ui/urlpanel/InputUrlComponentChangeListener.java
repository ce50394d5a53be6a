package ro.dalvetec.exml.workspace.api.standalone.ui.urlpanel;

import java.net.URL;

/**
 * Told of changes in a URL input.
 */
public interface InputUrlComponentChangeListener {
  /**
   * The URL text was edited.
   */
  void urlModified();

  /**
   * A URL was chosen with the browse button.
   *
   * @param url The chosen URL.
   */
  void urlSelected(URL url);
}
