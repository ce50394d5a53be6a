package ro.dalvetec.util.editorvars.parser.model;

/**
 * A part of a parsed editor variables expression.
 */
public interface LexicalItem {

  /**
   * The kinds of parts.
   */
  enum Type {
    /**
     * An editor variable, {@code ${name}} or {@code ${name(p1, p2)}}.
     */
    EDITOR_VARIABLE,
    /**
     * An {@code ${ask(...)}} editor variable.
     */
    ASK_EDITOR_VARIABLE,
    /**
     * Text without editor variables.
     */
    PLAIN_TEXT,
    /**
     * A parameter made of several parts, such as text mixed with editor variables.
     */
    COMPOUND_ITEM
  }

  /**
   * @return The kind of this part.
   */
  Type getType();

  /**
   * @return The part written as text, as in an expression.
   */
  String getStringValue();
}
