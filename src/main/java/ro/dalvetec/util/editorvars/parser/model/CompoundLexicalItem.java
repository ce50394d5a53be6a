package ro.dalvetec.util.editorvars.parser.model;

import java.util.List;

/**
 * A parameter made of several consecutive parts, such as {@code a${b}c}.
 */
public class CompoundLexicalItem implements LexicalItem {

  private final List<LexicalItem> lexicalItems;

  /**
   * @param lexicalItems The parts, in order.
   */
  public CompoundLexicalItem(List<LexicalItem> lexicalItems) {
    // The list is kept as passed in, so later changes the caller makes to it show in this item.
    this.lexicalItems = lexicalItems;
  }

  /**
   * @return The parts, in order.
   */
  public List<LexicalItem> getLexicalItems() {
    return lexicalItems;
  }

  @Override
  public Type getType() {
    return Type.COMPOUND_ITEM;
  }

  @Override
  public String getStringValue() {
    StringBuilder sb = new StringBuilder();
    // Parts are joined with no separator, which rebuilds the expression text. An empty list gives
    // "".
    for (LexicalItem item : lexicalItems) {
      sb.append(item.getStringValue());
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return getStringValue();
  }
}
