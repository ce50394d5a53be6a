package ro.dalvetec.util.editorvars.expander;

/**
 * The user cancelled an expansion, for example when asked for a value.
 */
public class OperationCancelledException extends Exception {

  /**
   * Thrown by resolvers and passed on unchanged by every expand method.
   */
  private static final long serialVersionUID = 1L;
}
