package ro.dalvetec.exml.schemadiagram.abstracts;

/**
 * What the nodes of one diagram share.
 */
public interface DiagramContext {

  /**
   * @return The diagram font (a FontWrapper).
   */
  Object getFont();
}
