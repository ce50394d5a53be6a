/*
 * Builds a node tree for the client once, at construction, from the DITA map model. Each map
 * element gets a node from the tree info, carrying the entry's title. Its children, as the tree
 * info lists them, are built recursively and attached in order. The map URL does not come from the
 * model: it stays null until a caller sets it.
 */
package ro.dalvetec.servlet.ditamap;

import java.util.HashMap;

import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.webapp.dita.DITAMapEntryTitleInfo;
import ro.dalvetec.ecss.webapp.dita.WebappDITAAccess;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.model.DITAMapModel;

/**
 * The tree of a DITA map sent to the map view.
 */
public class SimpleDITAMapTree {

  private String ditamapUrl;
  private final SimpleDITAMapNode root;

  public SimpleDITAMapTree(DITAMapModel mapModel) {
    // The false flag is what DITAMapNodeFinder receives as hideFilteredContent, so a finder built
    // with false sees the same children, and the child indexes the client takes from this tree
    // lead to the same entries.
    DITAMapTreeInfo treeInfo = new DITAMapTreeInfo(mapModel, false, new HashMap<>());
    root = buildNode(mapModel, treeInfo, mapModel.getDocument().getRootElement());
  }

  /**
   * Recursion goes as deep as the map nests its entries.
   */
  private static SimpleDITAMapNode buildNode(DITAMapModel mapModel, DITAMapTreeInfo treeInfo, AuthorElement element) {
    DITAMapEntryTitleInfo title = new DITAMapEntryTitleInfo(
        WebappDITAAccess.getDitamapEntryTitle(mapModel, element), true);
    SimpleDITAMapNode node = treeInfo.getNode(element, title);
    for (AuthorElement child : treeInfo.getChildren(element)) {
      node.addChild(buildNode(mapModel, treeInfo, child));
    }
    return node;
  }

  public String getDitamapUrl() {
    return ditamapUrl;
  }

  public void setDitamapUrl(String ditamapUrl) {
    this.ditamapUrl = ditamapUrl;
  }

  public SimpleDITAMapNode getRoot() {
    return root;
  }
}
