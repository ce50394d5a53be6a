package ro.dalvetec.servlet.data;

import java.util.Map;

/**
 * A comment, change or custom highlight of a document, as sent to the client.
 */
public class PersistentHighlightInfo {

  /**
   * Both values are stored as passed; the map is not copied here, so later changes to it show
   * through.
   */
  final Map<String, ?> markerProperties;
  final Object customProperties;

  public PersistentHighlightInfo(Map<String, ?> markerProperties, Object customProperties) {
    this.markerProperties = markerProperties;
    this.customProperties = customProperties;
  }
}
