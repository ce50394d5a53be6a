package ro.dalvetec.exml.editor.xmleditor;

import java.util.List;

/**
 * A place in a document that does not depend on how its XML is written: the element (by its index among the
 * element children of each ancestor, from the root; empty for the document level) and how far into that element's
 * content it is, counted as the model counts (a character or a node marker each).
 */
public class XMLAnchor {
  /**
   * Indices count element children only, so text between elements does not shift them.
   */
  private final List<Integer> elementPath;
  /**
   * Model units into the element's content; 0 is just after the element's start marker.
   */
  private final int units;

  public XMLAnchor(List<Integer> elementPath, int units) {
    this.elementPath = elementPath;
    this.units = units;
  }

  public List<Integer> getElementPath() {
    return elementPath;
  }

  public int getUnits() {
    return units;
  }
}
