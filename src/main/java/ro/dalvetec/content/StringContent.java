package ro.dalvetec.content;

/**
 * Content held in a string.
 */
public class StringContent extends ContentReader {

  private final String text;
  private int pos;

  public StringContent(String text) {
    this.text = text;
  }

  @Override
  public int read(char[] cbuf, int off, int len) {
    if (len == 0) {
      return 0;
    }
    if (pos >= text.length()) {
      return -1;
    }
    int n = Math.min(len, text.length() - pos);
    text.getChars(pos, pos + n, cbuf, off);
    pos += n;
    return n;
  }

  @Override
  public void rewind() {
    pos = 0;
  }

  @Override
  public void close() {
    // Nothing to free: the text stays readable after a rewind.
  }

  @Override
  public String toString() {
    return text;
  }
}
