package ro.dalvetec.exml.workspace.api.standalone.ui;

import java.io.File;

import ro.dalvetec.exml.workspace.api.standalone.ui.urlpanel.InputUrlComponentProvider;
import ro.dalvetec.exml.workspace.api.standalone.ui.urlpanel.LocalFileBrowseType;

/**
 * Makes the standard input components of the desktop application.
 */
public class OxygenUIComponentsFactory {

  /**
   * Private, because the class has only static factory methods.
   */
  private OxygenUIComponentsFactory() {
  }

  /**
   * @param extensions       The file extensions offered when browsing, without the dot.
   * @param filesDescription The description of those files.
   * @param startDirectory   Where browsing starts, null for the user's home.
   * @param editable         true if URLs may be typed.
   * @param historyKey       Key under which the URLs chosen are remembered, null for none.
   * @param browseType       What browsing offers.
   * @return A URL input.
   */
  public static InputUrlComponentProvider createInputURLPanelProvider(String[] extensions,
      String filesDescription, File startDirectory, boolean editable, String historyKey,
      LocalFileBrowseType browseType) {
    // All arguments pass through unchanged. Only OPEN_FILE makes the browse button open a chooser,
    // and a null history key keeps no history.
    return new InputUrlComponentProvider(extensions, filesDescription, startDirectory, editable,
        historyKey, browseType);
  }
}
