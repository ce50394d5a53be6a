package ro.dalvetec.servlet.ditamap;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a node used in the GET tree API.
 */
public class SimpleDITAMapNode {
  /**
   * The node title.
   */
  private final String title;
  /**
   * List containing the children of the node.
   */
  private List<SimpleDITAMapNode> children;
  /**
   * The node type.
   */
  private final NodeType nodeType;
  /**
   * The href value for the node.
   */
  private final String href;
  /**
   * <code>true</code> if the title has been computed from the content or not.
   */
  private final Boolean titleComputed;
  /**
   * <code>true</code> if the node is filtered out.
   */
  private final Boolean isFilteredOut;
  /**
   * The profiling styles of the node.
   */
  private final String profilingStyles;
  
  /**
   * The types of nodes used in a DITA Map.
   */
  public enum NodeType {
    /**
     * Map node.
     */
    MAP,
    /**
     * Mapref node.
     */
    MAPREF,
    /**
     * KeyDef node.
     */
    KEYDEF,
    /**
     * Other type..
     */
    OTHER
  }

  /**
   * Constructor.
   *
   * @param title The node title.
   * @param nodeType The node type.
   * @param href The node href.
   * @param titleComputed <code>true</code> if the title was computed from the content.
   * @param isFilteredOut <code>true</code> if the node is filtered out.
   * @param profilingStyles The profiling styles of the node.
   */
  public SimpleDITAMapNode(String title, NodeType nodeType, String href, boolean titleComputed, boolean isFilteredOut, String profilingStyles) {
    this.title = title;
    this.nodeType = nodeType;
    this.href = href;
    // The constructor takes primitives, so both Boolean fields are always non-null and the
    // unboxing in their getters cannot throw.
    this.titleComputed = titleComputed;
    this.isFilteredOut = isFilteredOut;
    this.profilingStyles = profilingStyles;
  }
  
  /**
   * Default constructor for the JSON serializer. 
   */
  public SimpleDITAMapNode() {
    // Produces a node whose fields are all null or false; under the include rules on the getters,
    // such a node serializes as an empty object.
    this(null, null, null, false, false, null);
  }

  /**
   * Add a children.
   * 
   * @param node Children to add.
   */
  public void addChild(SimpleDITAMapNode node) {
    // The list is created on first use, so a leaf keeps children null and its "children" key is
    // left out of the JSON rather than written as an empty array.
    if (children == null) {
      children = new ArrayList<>();
    }
    // Null or repeated nodes are added as given, with no check.
    children.add(node);
  }

  /**
   * @return the title of the node.
   */
  @JsonProperty("title")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getTitle() {
    return title;
  }

  /**
   * @return the type of a node
   */
  @JsonProperty("nodeType")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public NodeType getNodeType() {
    return nodeType;
  }

  /**
   * @return the href of a node.
   */
  @JsonProperty("href")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getHref() {
    return href;
  }

  /**
   * @return the list containing the children of the node.
   */
  @JsonProperty("children")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public List<SimpleDITAMapNode> getChildren() {
    return children;
  }
  
  /**
   * @return <code>true</code> if the title was computed from the content.
   */
  @JsonProperty("titleComputed")
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  public boolean getTitleComputed() {
    // NON_DEFAULT drops false, so this key appears in the JSON only when the value is true.
    return titleComputed;
  }
  
  /**
   * @return <code>true</code> if the subtree is filtered out.
   */
  @JsonProperty("isFilteredOut")
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  public boolean getIsFilteredOut() {
    // Same rule as titleComputed: only true is written.
    return isFilteredOut;
  }

  /**
   * @return the profiling styles applicable to node.
   */
  @JsonProperty("profilingStyles")
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getProfilingStyles() {
    return profilingStyles;
  }
}
