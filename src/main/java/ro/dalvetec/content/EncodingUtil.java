package ro.dalvetec.content;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Line separators and the reading and writing of content.
 */
public class EncodingUtil {

  /**
   * @param type 1 Unix, 2 Windows, 3 old Mac, other values the platform's separator.
   * @return The line separator.
   */
  public static String toLineSeparator(int type) {
    switch (type) {
      case 1: return "\n";
      case 2: return "\r\n";
      case 3: return "\r";
      default: return System.lineSeparator();
    }
  }

  public static StringBuilder readAll(Reader reader) throws IOException {
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[8192];
    int n;
    while ((n = reader.read(buf)) != -1) {
      sb.append(buf, 0, n);
    }
    return sb;
  }

  /**
   * Copies the content to the writer. A character the encoding cannot hold is written as a
   * character reference.
   */
  public static void write(Writer out, Reader in, String encoding) throws IOException {
    CharsetEncoder encoder = encoding == null ? null : Charset.forName(encoding).newEncoder();
    String text = readAll(in).toString();
    for (int i = 0; i < text.length(); i++) {
      int cp = text.codePointAt(i);
      String ch = new String(Character.toChars(cp));
      if (encoder != null && !encoder.canEncode(ch)) {
        out.write("&#x" + Integer.toHexString(cp).toUpperCase() + ";");
      } else {
        out.write(ch);
      }
      i += ch.length() - 1;
    }
    out.flush();
  }
}
