package ro.dalvetec.util.editorvars.parser.model;

import java.util.Collections;

/**
 * The {@code ${ask('message', type, ('label':'value'; ...), 'default', answerId)}} editor variable.
 * Only the message is required.
 */
public class AskEditorVariable extends EditorVariable {

  /**
   * The name of the ask editor variable.
   */
  public static final String ASK_NAME = "ask";

  private final LexicalItem message;
  private final LexicalItem inputType;
  private final Iterable<LexicalItem> valueEnumeration;
  private final boolean pendingValue;
  private final LexicalItem defaultValue;
  private final LexicalItem answerId;

  /**
   * @param message The message.
   * @param inputType The input type, may be null.
   * @param valueEnumeration Labels and values, alternating; empty when there are none.
   * @param defaultValue The default value, may be null.
   * @param answerId The answer id, may be null.
   */
  public AskEditorVariable(LexicalItem message, LexicalItem inputType, Iterable<LexicalItem> valueEnumeration,
      LexicalItem defaultValue, LexicalItem answerId) {
    // The short form is never pending, so the enumeration must already be alternating labels and
    // values.
    this(message, inputType, valueEnumeration, false, defaultValue, answerId);
  }

  /**
   * @param message The message.
   * @param inputType The input type, may be null.
   * @param valueEnumeration Labels and values, alternating, or the one item that gives them once
   *          expanded when pendingValue is true.
   * @param pendingValue True when the enumeration is one item still to be expanded and parsed.
   * @param defaultValue The default value, may be null.
   * @param answerId The answer id, may be null.
   */
  public AskEditorVariable(LexicalItem message, LexicalItem inputType, Iterable<LexicalItem> valueEnumeration,
      boolean pendingValue, LexicalItem defaultValue, LexicalItem answerId) {
    // Parameters are always empty and the parts live in their own fields, so the parameter walk
    // never sees them.
    super(ASK_NAME, Collections.emptyList());
    this.message = message;
    this.inputType = inputType;
    // The iterable is stored as given, so later changes to the caller's list show through.
    this.valueEnumeration = valueEnumeration;
    this.pendingValue = pendingValue;
    this.defaultValue = defaultValue;
    this.answerId = answerId;
  }

  @Override
  public Type getType() {
    // The parser and expander branch on this type, which differs from EDITOR_VARIABLE, so the
    // variable walk skips ask variables.
    return Type.ASK_EDITOR_VARIABLE;
  }

  /**
   * @return The message.
   */
  public LexicalItem getMessage() {
    return message;
  }

  /**
   * @return The input type, or null.
   */
  public LexicalItem getInputType() {
    return inputType;
  }

  /**
   * @return Labels and values, alternating, or the one pending item (see {@link #hasPendingValue()}).
   */
  public Iterable<LexicalItem> getValueEnumeration() {
    // When pending, the parser puts exactly one item here, and the expander reads only the first.
    return valueEnumeration;
  }

  /**
   * @return True when the value enumeration is one item that must be expanded, then parsed into
   *         labels and values.
   */
  public boolean hasPendingValue() {
    return pendingValue;
  }

  /**
   * @return The default value, or null.
   */
  public LexicalItem getDefaultValue() {
    return defaultValue;
  }

  /**
   * @return The answer id, or null.
   */
  public LexicalItem getAnswerId() {
    return answerId;
  }
}
