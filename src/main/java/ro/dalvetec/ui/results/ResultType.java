package ro.dalvetec.ui.results;

/**
 * The kinds of results shown over a document.
 */
public enum ResultType {
  /**
   * Declaration order is the EnumMap order that ResultModel uses to break ties.
   */
  VALIDATION, FIND_ALL, XPATH
}
