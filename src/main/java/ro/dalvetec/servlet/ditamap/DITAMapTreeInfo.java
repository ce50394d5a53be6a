package ro.dalvetec.servlet.ditamap;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.dita.ContextKeyManager;
import ro.dalvetec.ecss.dita.DITAAccess;
import ro.dalvetec.ecss.dita.HrefInfo;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorParentNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorReferenceNode;
import ro.dalvetec.ecss.webapp.dita.DITAMapEntryTitleInfo;
import ro.dalvetec.exml.workspace.api.editor.page.ditamap.model.DITAMapModel;

/**
 * Utility class used for computing the needed information for creating a tree model for a DITA Map.
 */
class DITAMapTreeInfo {
  /**
   * Class attribute name.
   */
  private static final String CLASS_ATTR_NAME = "class";
  /**
   * <code>map/map</code> class.
   */
  private static final String MAP_CLASS = " map/map ";
  /**
   * Topicref class.
   */
  private static final String TOPIC_REF_CLASS = " map/topicref ";
  /**
   * Navref class.
   */
  private static final String NAVREF_CLASS = " map/navref ";
  /**
   * Reltable class.
   */
  private static final String RELTABLE_CLASS = " map/reltable ";
  /**
   * <code>true</code> to exclude all content marked as filtered out.
   */
  private boolean excludeFilteredContent;
  /**
   * Keys manager for DITA maps.
   */
  private ContextKeyManager contextKeyManager;
  /**
   * Map URL
   */
  private URL mapURL;
  /**
   * Cache for the key scope stack.
   */
  private Map<AuthorNode, Set<String>> stackCache;
  /**
   * The map model.
   */
  private DITAMapModel mapModel;

  /**
   * Constructor.
   *
   * @param mapModel              The map model.
   * @param excludeFilteredContent <code>true</code> to exclude all filtered out content.
   * @param stackCache The stack cache.
   */
  public DITAMapTreeInfo(DITAMapModel mapModel, boolean excludeFilteredContent, Map<AuthorNode, Set<String>> stackCache) {
    this.excludeFilteredContent = excludeFilteredContent;
    // This map is passed to DITAAccess.computeKeyScopeStack on every href resolution, so one map
    // can be shared by all lookups on the same map model.
    this.stackCache = stackCache;
    this.mapModel = mapModel;
    this.contextKeyManager = mapModel.getKeysManager();
    // User info is stripped once here; the result is used as the base when attaching key scope
    // information.
    this.mapURL = URLUtil.clearUserInfo(mapModel.getUrl());
  }

  /**
   * Compute the children of a tree model node and return them.
   *
   * @param node The tree model node.
   * @return The children.
   */
  List<AuthorElement> getChildren(AuthorParentNode node) {
    // Children are returned in document order, which the path indexes of DITAMapNodeFinder depend
    // on.
    List<AuthorNode> contentNodes = node.getContentNodes();
    List<AuthorElement> toReturn = new ArrayList<>(contentNodes.size());
    for (int i = 0; i < contentNodes.size(); i++) {
      AuthorNode current = contentNodes.get(i);
      if (current.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
        AuthorElement el = (AuthorElement) current;
        if (shouldAppearInTree(el)) {
          toReturn.add(el);
        }
      } else if (current.getType() == AuthorNode.NODE_TYPE_REFERENCE) {
        // Reference nodes never appear themselves: the elements they bring in are flattened into
        // this parent's list.
        List<AuthorElement> children = getChildren((AuthorReferenceNode) current);
        // Under a mapref, a reference yielding a single element (the referenced map's root) is
        // skipped, so that map's entries appear directly under the mapref.
        if (children.size() == 1 && isMapref(node)) {
          children = getChildren(children.get(0));
        }
        toReturn.addAll(children);
      }
    }
    return toReturn;
  }

  /**
   * Checks if an author-element should appear in the tree.
   *
   * @param el The element to check.
   * @return <code>true</code> if an author-element should appear in the tree.
   */
  private boolean shouldAppearInTree(AuthorElement el) {
    // DITA class values are space-separated tokens, so matching " map/topicref " with its padding
    // also matches specializations. An element without a class attribute never appears.
    AttrValue clazz = el.getAttribute(CLASS_ATTR_NAME);
    String classValue = clazz != null ? clazz.getValue() : "";
    boolean shouldAppear = classValue.contains(MAP_CLASS) ||
        classValue.contains(TOPIC_REF_CLASS) ||
        classValue.contains(NAVREF_CLASS) ||
        classValue.contains(RELTABLE_CLASS);
    // subjectScheme content is excluded even when its class also carries one of the accepted
    // tokens.
    return shouldAppear && !classValue.contains(" subjectScheme/") && !isFilteredOut(el);
  }

  /**
   * Check if a tree model node is a <code>MapRef</code> or not.
   *
   * @param node The node to check.
   * @return <code>true</code> if a tree model node is a <code>MapRef</code>.
   */
  private boolean isMapref(AuthorNode node) {
    return node instanceof AuthorElement &&
        computeNodeType((AuthorElement) node) == SimpleDITAMapNode.NodeType.MAPREF;
  }

  /**
   * Check if a tree model node is hidden or not.
   *
   * @param el The node.
   * @return <code>true</code> if a tree model node is hidden.
   */
  private boolean isFilteredOut(AuthorElement el) {
    if (excludeFilteredContent) {
      // When exclusion is off, filtered-out entries stay in the tree and getNode marks them
      // instead.
      return el.hasPseudoClass("filtered-out");
    }
    return false;
  }

  /**
   * Compute the absolute href for a tree model node. 
   * <p>
   * The href is resolved using the key scope stack.   
   *    
   * @param treeModelNode The tree model node.
   * @return The absolute href,
   */
  String computeAbsoluteHrefWithKeyScopeStack(AuthorElement treeModelNode) {
    HrefInfo hrefInfo = computeHref(treeModelNode);
    return resolveToAbsoluteUrlWithKeyScopeStack(treeModelNode, hrefInfo);
  }
  
  /**
   * Compute the href  for a tree model node. 
   * <p>
   * The returned href can be relative to the DITA map URL.
   *   
   * @param treeModelNode The tree model node.
   * @return The {@link HrefInfo} for the given author node.
   */
  HrefInfo computeHref(AuthorElement treeModelNode) {
    HrefInfo hrefInfo = DITAAccess.getHrefInformation(contextKeyManager, treeModelNode);
    if (hrefInfo == null) {
      // If there is no href, this may be a nesting topic, use the XML:base attribute as href
      AttrValue clazz = treeModelNode.getAttribute(CLASS_ATTR_NAME);
      if (clazz != null && clazz.getValue().contains(MAP_CLASS)) {
        // A map element without an href takes its xml:base URL as the reference.
        URL mapURL = treeModelNode.getXMLBaseURL();
        hrefInfo = new HrefInfo(mapURL, mapURL.toExternalForm(), true, true);
      } else {
        // Any other element without an href gets no reference URL, which resolves to a null href.
        hrefInfo = new HrefInfo(null, null, false, false);
      }
    }
    return hrefInfo;
  }

  /**
   * Resolve the href of a tree model node using the key scope stack and remove the user info 
   * from the resulting URL.
   * 
   * @param treeModelNode The tree model node.
   * @param hrefInfo The href info for this node.
   * @return <code>null</code> if no href, the absolute resolved URL otherwise.
   */
  String resolveToAbsoluteUrlWithKeyScopeStack(AuthorElement treeModelNode, HrefInfo hrefInfo) {
    String href = null;
    URL refUrl = hrefInfo.getReferenceURL();
    
    if (refUrl != null) {
      Stack<Set<String>> keyScopeStack = DITAAccess.computeKeyScopeStack(treeModelNode, null, stackCache);
      // Key scope information is attached only when the element sits inside at least one key
      // scope.
      if (keyScopeStack != null && !keyScopeStack.isEmpty()) {
        refUrl = DITAAccess.attachKeyScopeInformation(refUrl, keyScopeStack, mapURL.toString());
      }
      // User info is removed from the result, matching how mapURL is stored.
      href = URLUtil.clearUserInfo(refUrl).toExternalForm();
    }
    return href;
  }

  /**
   * Compute the node type of a tree model node.
   *
   * @param authorElement The tree model node.
   * @return The node type.
   */
  SimpleDITAMapNode.NodeType computeNodeType(AuthorElement authorElement) {
    // The order of the tests matters. A DITA mapref or keydef class also carries the map/topicref
    // token, so the mapref test must precede the topicref one. A keydef with the "ditamap" format
    // counts as MAPREF.
    SimpleDITAMapNode.NodeType nodeType = SimpleDITAMapNode.NodeType.OTHER;
    AttrValue classAttr = authorElement.getAttribute(CLASS_ATTR_NAME);
    if (classAttr != null) {
      String classAttribute = classAttr.getValue();
      if (classAttribute.contains(MAP_CLASS)) {
        nodeType = SimpleDITAMapNode.NodeType.MAP;
      } else if (classAttribute.contains(" mapgroup-d/mapref ")) {
        nodeType = SimpleDITAMapNode.NodeType.MAPREF;
      } else if (classAttribute.contains(TOPIC_REF_CLASS)) {
        AttrValue formatAttribute = authorElement.getAttribute("format");
        if (formatAttribute != null && "ditamap".equals(formatAttribute.getValue())) {
          // A topicref with the "ditamap" format references a map.
          nodeType = SimpleDITAMapNode.NodeType.MAPREF;
        } else if (classAttribute.contains(" mapgroup-d/keydef ")) {
          nodeType = SimpleDITAMapNode.NodeType.KEYDEF;
        }
      }
    }
    return nodeType;
  }

  /**
   * Returns the node used in the GET tree API.
   *
   * @param treeModelNode The node used in the tree model.
   * @param titleInfo     The title of the node.
   * @return The API node.
   */
  SimpleDITAMapNode getNode(AuthorElement treeModelNode, DITAMapEntryTitleInfo titleInfo) {
    // Compute the node type.
    SimpleDITAMapNode.NodeType nodeType = computeNodeType(treeModelNode);

    // Compute href information for the tree model node.
    HrefInfo nodeHrefInfo = computeHref(treeModelNode);
    
    // Resolve the absolute URL with key scope stack information.
    String absoluteHrefWithKeyScopeStack = resolveToAbsoluteUrlWithKeyScopeStack(treeModelNode, nodeHrefInfo);

    // The filtered-out flag is read whatever the exclusion setting. Profiling styles are computed
    // only for visible entries and stay null otherwise.
    boolean isFilteredOut = treeModelNode.hasPseudoClass("filtered-out");
    String profilingStyles = null;
    if (!isFilteredOut) {
      profilingStyles = mapModel.getProfilingStylesForNode(treeModelNode);
    }
    return new SimpleDITAMapNode(
        titleInfo.getTitle(), nodeType, absoluteHrefWithKeyScopeStack, titleInfo.isFinal(),
        isFilteredOut, profilingStyles);
  }
}
