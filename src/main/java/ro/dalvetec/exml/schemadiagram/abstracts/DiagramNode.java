package ro.dalvetec.exml.schemadiagram.abstracts;

import ro.dalvetec.exml.view.graphics.Graphics;

/**
 * A laid out node of the schema diagram.
 */
public interface DiagramNode {

  /**
   * @param axis 0 for the width, 1 for the height.
   */
  int getDimension(int axis);

  /**
   * The shared context that supplies the font all nodes of the diagram use.
   */
  DiagramContext getContext();

  /**
   * Paints the node and its children.
   */
  void paint(Graphics g);
}
