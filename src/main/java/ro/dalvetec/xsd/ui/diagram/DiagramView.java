package ro.dalvetec.xsd.ui.diagram;

import ro.dalvetec.xsd.SchemaModel;

/**
 * A view that lays out the diagram of a schema.
 */
public interface DiagramView {

  /**
   * @return The diagram of the schema.
   */
  DiagramFigure layout(SchemaModel model);

  /**
   * Releases the view.
   */
  void dispose();
}
