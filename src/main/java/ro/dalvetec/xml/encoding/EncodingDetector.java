package ro.dalvetec.xml.encoding;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.dalvetec.document.DocumentMessage;

/**
 * Finds the encoding of documents.
 */
public class EncodingDetector {

  private static final Pattern DECLARATION =
      Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z][A-Za-z0-9._-]*)[\"']");

  /**
   * @param content The document's content.
   * @param messages Where a problem with the declared encoding is reported, or null.
   * @return The encoding the XML declaration gives, else UTF-8.
   */
  public static String detectEncoding(Reader content, List messages) throws IOException {
    char[] head = new char[200];
    // One read may return fewer than 200 chars. The reader is left after what was read and is not
    // reset.
    int n = content.read(head);
    // End of stream (-1) or nothing read gives an empty string, which never matches, so UTF-8 is
    // returned.
    Matcher m = DECLARATION.matcher(n <= 0 ? "" : new String(head, 0, n));
    if (m.find()) {
      String encoding = m.group(1);
      if (java.nio.charset.Charset.isSupported(encoding)) {
        return encoding;
      }
      if (messages != null) {
        messages.add(new DocumentMessage(1, "Unsupported encoding " + encoding + ", UTF-8 is used."));
      }
    }
    return "UTF-8";
  }
}
