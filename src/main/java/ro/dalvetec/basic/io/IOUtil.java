package ro.dalvetec.basic.io;

import java.io.IOException;
import java.io.Reader;

/** Reads a reader to its end. */
public final class IOUtil {
  private IOUtil() {
  }

  public static StringBuilder read(Reader reader) throws IOException {
    StringBuilder sb = new StringBuilder();
    // Reads in 8192-char chunks until read returns -1; a read of 0 chars just loops again.
    char[] buf = new char[8192];
    for (int n; (n = reader.read(buf)) != -1;) {
      sb.append(buf, 0, n);
    }
    return sb;
  }

  /**
   * Closes the reader when done, even on error; read leaves closing to the caller.
   */
  public static String readSimple(Reader reader) throws IOException {
    try (Reader r = reader) {
      return read(r).toString();
    }
  }
}
