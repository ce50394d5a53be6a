package ro.dalvetec.ecss.css;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The CSS rules matched for an element: its own and those of its ancestors it inherits from, and
 * those of its ::marker, ::before(n) and ::after(n) pseudo-elements (by level n, 1 for plain
 * ::before).
 */
public class CssInspectorResolvedModel {
  /**
   * The getters return these live lists and maps, not copies, so callers fill the model through
   * them.
   */
  private final List<ElementStylesDescriptor> elementStyles = new ArrayList<>();
  private final List<ElementStylesDescriptor> markerPseudoElementStyles = new ArrayList<>();
  /**
   * TreeMap keeps levels ascending, so iteration yields ::before(1) first, then ::before(2), and
   * so on. Plain ::before is level 1.
   */
  private final Map<Integer, List<ElementStylesDescriptor>> beforePseudoElementStyles = new TreeMap<>();
  private final Map<Integer, List<ElementStylesDescriptor>> afterPseudoElementStyles = new TreeMap<>();

  public List<ElementStylesDescriptor> getElementStyles() {
    return elementStyles;
  }

  public List<ElementStylesDescriptor> getMarkerPseudoElementStyles() {
    return markerPseudoElementStyles;
  }

  public Map<Integer, List<ElementStylesDescriptor>> getBeforePseudoElementStyles() {
    return beforePseudoElementStyles;
  }

  public Map<Integer, List<ElementStylesDescriptor>> getAfterPseudoElementStyles() {
    return afterPseudoElementStyles;
  }

  /**
   * The rules matched for one element (or one of its pseudo-elements).
   */
  public static class ElementStylesDescriptor {
    private final String elementName;
    private final boolean inherited;
    private final List<RuleDescriptor> rulesDescriptors = new ArrayList<>();

    /**
     * @param elementName The element.
     * @param inherited <code>true</code> for an ancestor's rules, which the element inherits from.
     */
    public ElementStylesDescriptor(String elementName, boolean inherited) {
      this.elementName = elementName;
      this.inherited = inherited;
    }

    public String getElementName() {
      return elementName;
    }

    public boolean isInherited() {
      return inherited;
    }

    public List<RuleDescriptor> getRulesDescriptors() {
      return rulesDescriptors;
    }
  }

  /**
   * A CSS rule: its selector, its properties and where it is.
   */
  public static class RuleDescriptor {
    private final String selector;
    /**
     * Properties keep the order they were added in. Putting a name again replaces its value but
     * keeps its first position.
     */
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final RuleLocatorDescriptor locator;

    public RuleDescriptor(String selector, RuleLocatorDescriptor locator) {
      this.selector = selector;
      this.locator = locator;
    }

    public String getSelector() {
      return selector;
    }

    public Map<String, String> getProperties() {
      return properties;
    }

    public RuleLocatorDescriptor getLocator() {
      return locator;
    }
  }

  /**
   * Where a rule is: the style sheet location and the line.
   */
  public static class RuleLocatorDescriptor {
    /**
     * Only the location can change after construction, through setLocation; the line is fixed.
     */
    private String location;
    private final int line;

    public RuleLocatorDescriptor(String location, int line) {
      this.location = location;
      this.line = line;
    }

    public String getLocation() {
      return location;
    }

    public void setLocation(String location) {
      this.location = location;
    }

    public int getLine() {
      return line;
    }
  }
}
