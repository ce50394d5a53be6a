package ro.dalvetec.servlet.ditamap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.model.DITAMapModel;

/**
 * Finds a map entry from the client's description: its URL and the child indexes leading to it in
 * the tree the client was given.
 */
public class DITAMapNodeFinder {

  private final DITAMapModel mapModel;
  private final DITAMapTreeInfo treeInfo;

  public DITAMapNodeFinder(DITAMapModel mapModel, boolean hideFilteredContent) {
    this.mapModel = mapModel;
    // Path-hint indexes count only the children getChildren returns under this filter setting.
    this.treeInfo = new DITAMapTreeInfo(mapModel, hideFilteredContent, new HashMap<>());
  }

  /**
   * @return The entry, or <code>null</code> if none has that URL.
   */
  public AuthorElement findAuthorElement(String href, List<Integer> pathHint) {
    // The hint counts only if it leads to an entry whose href matches; otherwise the whole tree is
    // searched.
    AuthorElement current = mapModel.getDocument().getRootElement();
    for (int index : pathHint) {
      List<AuthorElement> children = treeInfo.getChildren(current);
      // An out-of-range index abandons the hint instead of failing.
      if (index < 0 || index >= children.size()) {
        current = null;
        break;
      }
      current = children.get(index);
    }
    if (current != null && href.equals(treeInfo.computeAbsoluteHrefWithKeyScopeStack(current))) {
      return current;
    }
    return findByHref(mapModel.getDocument().getRootElement(), href);
  }

  private AuthorElement findByHref(AuthorElement parent, String href) {
    // The search is breadth-first, so when several entries share the href, the shallowest one in
    // document order wins. The root itself is not compared here.
    List<AuthorElement> toVisit = new ArrayList<>(treeInfo.getChildren(parent));
    while (!toVisit.isEmpty()) {
      AuthorElement element = toVisit.remove(0);
      if (href.equals(treeInfo.computeAbsoluteHrefWithKeyScopeStack(element))) {
        return element;
      }
      toVisit.addAll(treeInfo.getChildren(element));
    }
    return null;
  }
}
