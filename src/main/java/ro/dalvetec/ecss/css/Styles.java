package ro.dalvetec.ecss.css;

/**
 * The computed style of a node.
 */
public class Styles {

  private final String display;

  /**
   * @param display The value of the CSS <code>display</code> property.
   */
  public Styles(String display) {
    this.display = display;
  }

  public String getDisplay() {
    return display;
  }

  /**
   * @return <code>true</code> if the node is laid out inside a line.
   */
  public boolean isInline() {
    // Only the exact value "inline" counts. Null, "inline-block" or "INLINE" give false.
    return "inline".equals(display);
  }
}
