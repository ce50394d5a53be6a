package ro.dalvetec.ui.application;

/**
 * A window that has a page in the help.
 */
public interface HelpPageProvider {
  /**
   * @return The ID of the help page.
   */
  String getHelpPageID();
}
