package ro.dalvetec.exml.workspace.api.node.customizer;

/** How a node is shown in a tree: its text and tooltip. */
public class BasicRenderingInformation {
  /**
   * Both texts are null until their setters are called.
   */
  private String renderedText;
  private String tooltipText;
  public String getRenderedText() { return renderedText; }
  public void setRenderedText(String renderedText) { this.renderedText = renderedText; }
  public String getTooltipText() { return tooltipText; }
  public void setTooltipText(String tooltipText) { this.tooltipText = tooltipText; }
}
