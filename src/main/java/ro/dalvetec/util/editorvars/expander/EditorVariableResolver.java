package ro.dalvetec.util.editorvars.expander;

import ro.dalvetec.util.editorvars.parser.model.EditorVariable;

/**
 * Gives the value of an editor variable, registered on the expander under the variable name.
 */
public interface EditorVariableResolver {

  /**
   * @param editorVariable The variable, with its parameters already expanded.
   * @return The value, which may hold other editor variables, or null when it cannot be resolved.
   * @throws OperationCancelledException When the user cancels (an ask variable).
   */
  String resolve(EditorVariable editorVariable) throws OperationCancelledException;
}
