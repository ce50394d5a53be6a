package ro.dalvetec.xsd.editing.model;

/**
 * Gives the value model being edited.
 */
public interface ValueModelProvider {

  /**
   * A null result makes ValueCompletionProcessor propose nothing.
   */
  ValueModel getValueModel();
}
