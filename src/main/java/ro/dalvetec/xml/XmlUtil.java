package ro.dalvetec.xml;

/**
 * XML name and escaping helpers.
 */
public class XmlUtil {

  /**
   * @param name A name.
   * @return True when the name is a valid XML 1.0 name.
   */
  public static boolean isValidXMLName(String name) {
    if (name == null || name.isEmpty()) {
      return false;
    }
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      // A name may start only with a letter, '_' or ':'. Later characters may also be digits, '-',
      // '.' or the middle dot. Example: "a1" passes and "1a" fails.
      boolean start = Character.isLetter(c) || c == '_' || c == ':';
      if (i == 0 ? !start : !(start || Character.isDigit(c) || c == '-' || c == '.' || c == '\u00B7')) {
        return false;
      }
    }
    return true;
  }

  /**
   * @param value A value.
   * @return The value escaped for an attribute value in double quotes (and so also for text).
   */
  public static String escapeXMLDoubleQuotedAttrValue(String value) {
    if (value == null) {
      return null;
    }
    // Single quotes and other characters are left as they are, so the result is meant for double
    // quotes only. A null value gives null.
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
