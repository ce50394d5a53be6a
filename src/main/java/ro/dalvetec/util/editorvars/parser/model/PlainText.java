package ro.dalvetec.util.editorvars.parser.model;

/**
 * Text without editor variables.
 */
public class PlainText implements LexicalItem {

  private final String text;

  /**
   * @param text The text.
   */
  public PlainText(String text) {
    this.text = text;
  }

  /**
   * @return The text.
   */
  public String getText() {
    return text;
  }

  @Override
  public Type getType() {
    return Type.PLAIN_TEXT;
  }

  @Override
  public String getStringValue() {
    // Returned as stored, with nothing escaped or quoted.
    return text;
  }

  @Override
  public String toString() {
    return getStringValue();
  }
}
