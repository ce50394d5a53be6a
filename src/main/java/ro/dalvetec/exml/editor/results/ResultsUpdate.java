package ro.dalvetec.exml.editor.results;

/**
 * A change of the results of an editor.
 */
public class ResultsUpdate {

  /**
   * How the results change.
   */
  public enum UpdateType {
    /**
     * Passed with the ResultType to each ResultsListener.
     */
    ADD, REMOVE, REMOVE_ALL, UPDATE_ALL
  }
}
