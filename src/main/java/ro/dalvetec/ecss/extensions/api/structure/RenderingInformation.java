package ro.dalvetec.ecss.extensions.api.structure;

import ro.dalvetec.annotations.api.API;
import ro.dalvetec.annotations.api.APIType;
import ro.dalvetec.annotations.api.SourceType;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.workspace.api.node.customizer.BasicRenderingInformation;

/**
 * Contains the information needed to display a {@link AuthorNode} in the oXygen/ outline view.
 *
 */
@API(type = APIType.NOT_EXTENDABLE, src = SourceType.PUBLIC)
public class RenderingInformation extends BasicRenderingInformation {

  /**
   * The node for which this rendering information is created.
   */
  private AuthorNode node;

  /**
   * Additional text to be shown at node rendering.
   */
  private String additionalRenderedText;
  
  /**
   * Additional text to be shown at node rendering from the value of an attribute; for example @id attribute.
   */
  private String additionalRenderedAttributeValue;
  
  /**
   * Flag showing if current node should be ignored from the display.
   */
  private boolean ignoreNodeFromDisplay;
  
  
  /**
   * @param node The node for which this rendering information is created.
   * @param renderedText The text to render.
   * @param additionalRenderedText Additional text to be shown at node rendering.
   * @param tooltip The tooltip.
   */
  public RenderingInformation(AuthorNode node, String renderedText, String additionalRenderedText, String tooltip) {
    // Passes null as the attribute value, so getAdditionalRenderedAttributeValue returns null for
    // objects built this way until the setter is called.
    this(node, renderedText, additionalRenderedText, null, tooltip);
  }
  
  /**
   * @param node The node for which this rendering information is created.
   * @param renderedText The text to render.
   * @param additionalRenderedText Additional text to be shown at node rendering.
   * @param additionalRenderedAttributeValue Additional text to be shown at node rendering from the value of an
   * attribute; for example @id attribute.
   * @param tooltip The tooltip.
   */
  public RenderingInformation(AuthorNode node, String renderedText, String additionalRenderedText,
      String additionalRenderedAttributeValue, String tooltip) {
    // The node is fixed at construction because there is no setter for it.
    this.node = node;
    // Rendered text and tooltip are kept through the BasicRenderingInformation setters, not in
    // fields of this class.
    setRenderedText(renderedText);
    this.additionalRenderedText = additionalRenderedText;
    this.additionalRenderedAttributeValue = additionalRenderedAttributeValue;
    setTooltipText(tooltip);
  }

  /**
   * @param additionalRenderedText Additional text that appears at node rendering.
   */
  public void setAdditionalRenderedText(String additionalRenderedText) {
    // Replaces whatever the constructor stored. Null is accepted.
    this.additionalRenderedText = additionalRenderedText;
  }
  
  /**
   * @param additionalRenderedAttributeValue Additional text to be shown at node rendering from the value of an
   * attribute; for example @id attribute.
   */
  public void setAdditionalRenderedAttributeValue(String additionalRenderedAttributeValue) {
    this.additionalRenderedAttributeValue = additionalRenderedAttributeValue;
  }

  /**
   * @return The additional rendered text. This is text that is added in the outline at
   * the end of current node.
   */
  public String getAdditionalRenderedText(){
    // May be null, because neither the constructors nor the setter reject null.
    return additionalRenderedText;
  }
  
  /**
   * @return The additional rendered attribute value. This is text from the value of an attribute 
   * that is added in the outline at the end of current node.
   */
  public String getAdditionalRenderedAttributeValue() {
    // Null for objects built with the four-argument constructor unless the setter was called
    // afterwards.
    return additionalRenderedAttributeValue;
  }

  /**
   * @return Return the AuthorNode.
   */
  public AuthorNode getNode() {
    return node;
  }
  
  /**
   * Set flag of displaying current node.
   *
   * @param ignoreNodeFromDisplay <code>true</code> to not display the current node.
   */
  public void setIgnoreNodeFromDisplay(boolean ignoreNodeFromDisplay){
    // The flag starts as false because no constructor sets it, so every node is displayed unless a
    // customizer sets it to true.
    this.ignoreNodeFromDisplay = ignoreNodeFromDisplay;
  }

  /**
   * Checks the value of the flag which controls displaying the current node.
   *
   * @return the ignoreNodeFromDisplay <code>true</code> to not display the current node.
   */
  public boolean isIgnoreNodeFromDisplay() {
    return ignoreNodeFromDisplay;
  }
}
