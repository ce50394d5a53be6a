package ro.dalvetec.exml.workspace.api.standalone.ui.urlpanel;

/**
 * What the browse button of a URL input offers.
 */
public enum LocalFileBrowseType {
  /** Choose an existing file to open. */
  OPEN_FILE
}
