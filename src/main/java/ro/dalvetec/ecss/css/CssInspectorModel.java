package ro.dalvetec.ecss.css;

/**
 * What the CSS inspector shows for one element: the element and the CSS rules that apply to it and
 * to its pseudo-elements.
 */
public class CssInspectorModel {
  private final String elementName;
  private final CssInspectorResolvedModel resolvedModel;

  /**
   * Both values are kept as given, with no copy, so later changes to the resolved model's lists
   * show here.
   */
  public CssInspectorModel(String elementName, CssInspectorResolvedModel resolvedModel) {
    this.elementName = elementName;
    this.resolvedModel = resolvedModel;
  }

  public String getElementName() {
    return elementName;
  }

  public CssInspectorResolvedModel getResolvedModel() {
    return resolvedModel;
  }
}
