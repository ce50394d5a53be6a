package ro.dalvetec.exml.schemadiagram;

/**
 * The schema diagram.
 */
public class SchemaDiagram {

  /**
   * A piece of diagram work (layout or painting) run by the diagram's runner.
   */
  public interface Task {
    /**
     * Holds the work; the diagram's runner calls it.
     */
    void run();
  }
}
