package ro.dalvetec.exml.editor.xmleditor.prettyprint;

/**
 * Classes of characters for formatting.
 */
public class CharClassifier {

  /**
   * @return <code>true</code> for white space (and the empty character).
   */
  public static boolean isSeparator(char c) {
    // Character 0 counts as a separator, as well as Character.isWhitespace.
    return c == 0 || Character.isWhitespace(c);
  }
}
