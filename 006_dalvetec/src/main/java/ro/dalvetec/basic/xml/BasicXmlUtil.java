package ro.dalvetec.basic.xml;

/**
 * XML text helpers.
 */
public class BasicXmlUtil {

  private BasicXmlUtil() {
  }

  /**
   * @param text A text.
   * @return The text with the XML special characters written as entities.
   */
  public static String escape(String text) {
    if (text == null) {
      return null;
    }
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': result.append("&lt;"); break;
        case '>': result.append("&gt;"); break;
        case '&': result.append("&amp;"); break;
        case '"': result.append("&quot;"); break;
        case '\'': result.append("&apos;"); break;
        default: result.append(c);
      }
    }
    return result.toString();
  }
}
