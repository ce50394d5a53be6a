package ro.dalvetec.basic.xml;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the pseudo-attributes (name="value" pairs) of processing instruction data, and escapes values. */
public final class BasicXmlUtil {
  private static final Pattern PSEUDO_ATTR = Pattern.compile("\\s*([^\\s=]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

  private BasicXmlUtil() {
  }

  /** The pseudo-attributes of the data in order, or null when the data is not a list of them. */
  public static LinkedHashMap<String, String> extractPIAttributes(String data, boolean unescape) {
    if (data == null) {
      return null;
    }
    LinkedHashMap<String, String> map = new LinkedHashMap<>();
    Matcher m = PSEUDO_ATTR.matcher(data);
    int end = 0;
    while (m.find() && m.start() == end) {
      String value = m.group(2) != null ? m.group(2) : m.group(3);
      map.put(m.group(1), unescape ? unescape(value) : value);
      end = m.end();
    }
    return data.substring(end).trim().isEmpty() ? map : null;
  }

  /** The value of one pseudo-attribute of the data, or null. */
  public static String getFromPIDataPseudoAttribute(String data, String name, boolean unescape) {
    LinkedHashMap<String, String> map = extractPIAttributes(data, unescape);
    return map == null ? null : map.get(name);
  }

  public static String escape(String value) {
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  public static String unescape(String value) {
    return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
        .replace("&amp;", "&");
  }
}
