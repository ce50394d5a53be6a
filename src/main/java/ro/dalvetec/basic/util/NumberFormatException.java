package ro.dalvetec.basic.util;

/**
 * A text that is not a number of the expected kind.
 */
public class NumberFormatException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * @param text The text that could not be read as a number.
   */
  public NumberFormatException(String text) {
    super("Not a number: " + text);
  }
}
