package ro.dalvetec.xsd.ui.diagram;

import ro.dalvetec.exml.schemadiagram.abstracts.DiagramNode;

/**
 * A laid out diagram.
 */
public interface DiagramFigure {

  /**
   * @param axis 0 for the width, 1 for the height.
   */
  int getDimension(int axis);

  /**
   * @return The node holding the whole diagram.
   */
  DiagramNode getRootNode();
}
