package ro.dalvetec.basic.util;

/**
 * Reads numbers typed by the user.
 */
public class NumberParserUtil {

  private NumberParserUtil() {
  }

  /**
   * @param text A decimal integer; surrounding whitespace is ignored.
   * @return Its value.
   * @throws NumberFormatException if the text is null or not an integer in the int range.
   */
  public static int parseInt(String text) throws NumberFormatException {
    if (text == null) {
      throw new NumberFormatException(null);
    }
    try {
      return Integer.parseInt(text.trim());
    } catch (java.lang.NumberFormatException e) {
      throw new NumberFormatException(text);
    }
  }
}
