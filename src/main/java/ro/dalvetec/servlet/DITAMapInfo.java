package ro.dalvetec.servlet;

import java.util.List;

/**
 * A DITA map, its DITAVAL filter and some of its topics, as the client sends them.
 */
public class DITAMapInfo {

  /**
   * Filled from JSON through the setters. A field the client omits stays null, and the resource
   * checks for that before use.
   */
  private String mapUrl;
  private String ditavalUrl;
  private List<String> topicUrls;

  public String getMapUrl() {
    return mapUrl;
  }

  public void setMapUrl(String mapUrl) {
    this.mapUrl = mapUrl;
  }

  public String getDitavalUrl() {
    return ditavalUrl;
  }

  public void setDitavalUrl(String ditavalUrl) {
    this.ditavalUrl = ditavalUrl;
  }

  public List<String> getTopicUrls() {
    return topicUrls;
  }

  public void setTopicUrls(List<String> topicUrls) {
    this.topicUrls = topicUrls;
  }
}
