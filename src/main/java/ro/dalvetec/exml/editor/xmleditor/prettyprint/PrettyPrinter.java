package ro.dalvetec.exml.editor.xmleditor.prettyprint;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import ro.dalvetec.content.EncodingUtil;
import ro.dalvetec.exml.options.OptionsManager;

/**
 * Formats documents and finds the format of an opened one: its line separator and indent.
 */
public class PrettyPrinter {

  /** The line separator type found, 0 for none (the option applies). */
  private int detectedLineSeparator;
  private int detectedIndent;

  /**
   * @return The line separator type of the document (1 Unix, 2 Windows, 3 Mac), else the one of
   * the option "editor.line.separator.6.1.1".
   */
  public int getLineSeparatorType() {
    if (detectedLineSeparator != 0) {
      return detectedLineSeparator;
    }
    String sep = OptionsManager.getInstance().getString("editor.line.separator.6.1.1");
    return "\r\n".equals(sep) ? 2 : "\r".equals(sep) ? 3 : 1;
  }

  /** @return The indent found, or the default given to detectFormat. */
  public int getIndent() {
    return detectedIndent;
  }

  /**
   * Reads the content and finds its line separator and indent (the smallest leading run of
   * spaces).
   * @return The content, to be read again.
   */
  public Reader detectFormat(Reader in, int defaultIndent, int defaultLineWidth) throws IOException {
    String text = EncodingUtil.readAll(in).toString();
    int nl = text.indexOf('\n');
    int cr = text.indexOf('\r');
    // The first line break decides. "\r\n" gives 2, a lone "\r" gives 3, "\n" first gives 1, and
    // no break leaves 0. For example, "a\r\nb" has cr 1 and nl 2, which gives 2.
    detectedLineSeparator = nl == -1 && cr == -1 ? 0 : cr != -1 && (nl == -1 || cr < nl) ? (nl == cr + 1 ? 2 : 3) : 1;
    int indent = Integer.MAX_VALUE;
    for (String line : text.split("\r\n|\r|\n")) {
      int n = 0;
      while (n < line.length() && line.charAt(n) == ' ') {
        n++;
      }
      // Lines of spaces only are skipped; lines indented 4 and 2 give 2.
      if (n > 0 && n < line.length()) {
        indent = Math.min(indent, n);
      }
    }
    // When no line is indented, the default is kept.
    detectedIndent = indent == Integer.MAX_VALUE ? defaultIndent : indent;
    // The input reader was read to its end, so callers read the text again from a new reader.
    return new StringReader(text);
  }
}
