package ro.dalvetec.util.editorvars.parser.model;

import java.util.List;

import ro.dalvetec.util.editorvars.expander.EditorVariableUtil;

/**
 * An editor variable: {@code ${name}} or {@code ${name(p1, p2)}}.
 */
public class EditorVariable implements LexicalItem {

  private final String name;
  private final List<LexicalItem> params;

  /**
   * @param name The variable name.
   * @param params The parameters, empty when there are none.
   */
  public EditorVariable(String name, List<LexicalItem> params) {
    this.name = name;
    // The list is stored as passed in. A null list is kept as null, not replaced by an empty one.
    this.params = params;
  }

  /**
   * @return The variable name.
   */
  public String getName() {
    return name;
  }

  /**
   * @return The parameters, empty when there are none.
   */
  public List<LexicalItem> getParams() {
    return params;
  }

  @Override
  public Type getType() {
    return Type.EDITOR_VARIABLE;
  }

  @Override
  public String getStringValue() {
    // The text form comes from EditorVariableUtil, so toString and getStringValue follow its
    // format.
    return EditorVariableUtil.serialize(this);
  }

  @Override
  public String toString() {
    return getStringValue();
  }
}
