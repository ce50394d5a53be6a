package ro.dalvetec.find;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Text search with wildcards: '*' any characters, '?' one character.
 */
public class TextSearchUtil {

  /**
   * @return A pattern finding the text with its wildcards, ignoring case.
   */
  public static Pattern buildPattern(String text) {
    StringBuilder regex = new StringBuilder();
    for (char c : text.toCharArray()) {
      if (c == '*') {
        regex.append(".*");
      } else if (c == '?') {
        regex.append('.');
      } else {
        // Quoting makes every other character literal, so "a.b" does not match "axb".
        regex.append(Pattern.quote(String.valueOf(c)));
      }
    }
    // DOTALL lets '*' and '?' cross line breaks. matchesAny uses find, so a match may sit anywhere
    // in a text, and an empty search text gives a pattern found in every string.
    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
  }

  /**
   * @return <code>true</code> if the pattern is found in one of the texts.
   */
  public static boolean matchesAny(Pattern pattern, Collection<String> texts) {
    // Null entries are skipped, and an empty collection gives false.
    for (String text : texts) {
      if (text != null && pattern.matcher(text).find()) {
        return true;
      }
    }
    return false;
  }
}
