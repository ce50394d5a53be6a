package ro.dalvetec.servlet;

import java.util.List;

/**
 * A node of a DITA map as the client names it: its URL and the child indexes leading to it.
 */
public class DITAMapNode {

  private String nodeUrl;
  /**
   * This hint is used unchanged as the key under which the node's title is returned.
   */
  private List<Integer> pathInMapHint;

  public String getNodeUrl() {
    return nodeUrl;
  }

  public void setNodeUrl(String nodeUrl) {
    this.nodeUrl = nodeUrl;
  }

  public List<Integer> getPathInMapHint() {
    return pathInMapHint;
  }

  public void setPathInMapHint(List<Integer> pathInMapHint) {
    this.pathInMapHint = pathInMapHint;
  }
}
