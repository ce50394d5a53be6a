package ro.dalvetec.util.editorvars.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ro.dalvetec.util.editorvars.expander.ErrorListener;
import ro.dalvetec.util.editorvars.parser.model.AskEditorVariable;
import ro.dalvetec.util.editorvars.parser.model.CompoundLexicalItem;
import ro.dalvetec.util.editorvars.parser.model.EditorVariable;
import ro.dalvetec.util.editorvars.parser.model.LexicalItem;
import ro.dalvetec.util.editorvars.parser.model.PlainText;

/**
 * Parses text holding editor variables:
 * <ul>
 * <li>{@code ${name}} and {@code ${name(p1, p2)}}: a parameter ends at a comma or at the closing
 * parenthesis, unless these are inside single quotes or inside balanced parentheses. Quotes stay
 * part of the parameter. A parameter may hold other variables, as may quoted text.</li>
 * <li>{@code ${ask('message', type, ('label':'value'; ...), 'default', answerId)}}: the message,
 * labels, values and default are quoted (the quotes are not part of them); only the message is
 * required. An enumeration that is not made of quoted pairs, such as {@code (${values})}, is kept
 * as one pending item.</li>
 * </ul>
 * Any other text is plain text. A parse error is told to the error listeners, then thrown.
 */
public class EditorVariablesParser {

  private static final String VARIABLE_START = "${";

  private final String text;
  private final List<ErrorListener> errorListeners = new ArrayList<>();
  /**
   * A shared read position. Each public method resets it to 0, so a parser can be reused, but not
   * by two threads at once.
   */
  private int pos;

  /**
   * @param text The text to parse.
   */
  public EditorVariablesParser(String text) {
    this.text = text;
  }

  /**
   * @param listeners Listeners told about parse errors.
   */
  public void addErrorListeners(List<ErrorListener> listeners) {
    errorListeners.addAll(listeners);
  }

  /**
   * @return The plain text parts and variables of the text, in order.
   * @throws ParseException When a variable is not well formed or not closed.
   */
  public List<LexicalItem> parse() throws ParseException {
    try {
      pos = 0;
      List<LexicalItem> items = new ArrayList<>();
      StringBuilder plain = new StringBuilder();
      while (pos < text.length()) {
        if (text.startsWith(VARIABLE_START, pos)) {
          flush(plain, items);
          items.add(parseVariable());
        } else {
          plain.append(text.charAt(pos++));
        }
      }
      flush(plain, items);
      return items;
    } catch (ParseException e) {
      // Inner methods only throw. Listeners are told once per failure, here. A failed enumeration
      // attempt inside an ask is caught before it reaches this point.
      throw notifyListeners(e);
    }
  }

  /**
   * Parses the whole text as the inside of an ask value enumeration: {@code 'label':'value'; ...}.
   *
   * @return Labels and values, alternating.
   * @throws ParseException When the text is not made of quoted pairs.
   */
  public List<LexicalItem> parseAskValueEnumerationPart() throws ParseException {
    try {
      pos = 0;
      skipWhitespace();
      // Blank text is a valid, empty enumeration.
      if (pos == text.length()) {
        return new ArrayList<>();
      }
      return parseValuePairs(false);
    } catch (ParseException e) {
      throw notifyListeners(e);
    }
  }

  private ParseException notifyListeners(ParseException e) {
    for (ErrorListener listener : errorListeners) {
      listener.error(e);
    }
    return e;
  }

  private ParseException error(String what) {
    // The offset is where parsing stopped, not where the variable began.
    return new ParseException(what + " at offset " + pos + " in: " + text);
  }

  private static void flush(StringBuilder plain, List<LexicalItem> items) {
    if (plain.length() > 0) {
      items.add(new PlainText(plain.toString()));
      plain.setLength(0);
    }
  }

  private void skipWhitespace() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
      pos++;
    }
  }

  private void expect(char c, int variableStart) throws ParseException {
    // Running out of text is reported as an unclosed variable, not as a wrong character.
    if (pos >= text.length()) {
      throw unclosed(variableStart);
    }
    if (text.charAt(pos) != c) {
      throw error("Expected '" + c + "' but found '" + text.charAt(pos) + "'");
    }
    pos++;
  }

  private ParseException unclosed(int variableStart) {
    return new ParseException("Unclosed \"${\" at offset " + variableStart + " in: " + text);
  }

  /**
   * Parses a variable starting at "${".
   */
  private EditorVariable parseVariable() throws ParseException {
    int start = pos;
    pos += VARIABLE_START.length();
    int nameStart = pos;
    while (pos < text.length() && isNameChar(text.charAt(pos))) {
      pos++;
    }
    String name = text.substring(nameStart, pos);
    // This check comes before the name check, so a trailing "${" is reported as unclosed, not as
    // nameless.
    if (pos >= text.length()) {
      throw unclosed(start);
    }
    if (name.isEmpty()) {
      throw error("Missing editor variable name");
    }
    EditorVariable variable;
    if (text.charAt(pos) == '(') {
      pos++;
      if (AskEditorVariable.ASK_NAME.equals(name)) {
        variable = parseAskParts(start);
      } else {
        variable = new EditorVariable(name, parseParams(start));
      }
    } else {
      // Without parentheses the parameter list is empty, never null. Example: "${name }" fails at
      // the space, since only '(' or '}' may follow a name.
      variable = new EditorVariable(name, Collections.emptyList());
    }
    expect('}', start);
    return variable;
  }

  private static boolean isNameChar(char c) {
    // Any character outside this set may be part of a name, including dots and slashes.
    return !Character.isWhitespace(c) && "(){}$',;:".indexOf(c) == -1;
  }

  /**
   * Parses the parameters after "(", up to and including ")".
   */
  private List<LexicalItem> parseParams(int variableStart) throws ParseException {
    List<LexicalItem> params = new ArrayList<>();
    skipWhitespace();
    // Both "()" and "( )" give no parameters; "(a,)" gives a second, empty parameter.
    if (pos < text.length() && text.charAt(pos) == ')') {
      pos++;
      return params;
    }
    while (true) {
      skipWhitespace();
      params.add(parseParam(variableStart, ",)"));
      if (pos >= text.length()) {
        throw unclosed(variableStart);
      }
      // The comma or parenthesis is consumed here, after parseParam stopped in front of it.
      if (text.charAt(pos++) == ')') {
        return params;
      }
    }
  }

  /**
   * Parses one parameter up to a stop character that is outside quotes and balanced parentheses
   * (the stop character is not consumed). Trailing whitespace is left out.
   */
  private LexicalItem parseParam(int variableStart, String stopChars) throws ParseException {
    List<LexicalItem> parts = new ArrayList<>();
    StringBuilder plain = new StringBuilder();
    int depth = 0;
    boolean quoted = false;
    while (true) {
      if (pos >= text.length()) {
        throw quoted ? error("Unclosed quote") : unclosed(variableStart);
      }
      char c = text.charAt(pos);
      // A variable is parsed even inside quotes, and its own commas and parentheses do not end the
      // parameter.
      if (text.startsWith(VARIABLE_START, pos)) {
        flush(plain, parts);
        parts.add(parseVariable());
        continue;
      }
      if (quoted) {
        // There is no escape for a quote: the next quote always closes quoted text.
        quoted = c != '\'';
      } else if (c == '\'') {
        quoted = true;
      } else if (c == '(') {
        depth++;
      } else if (depth > 0 && c == ')') {
        // Example: in ${f(g(a,b), c)} the comma inside g(...) is kept, giving the parameters
        // "g(a,b)" and "c".
        depth--;
      } else if (depth == 0 && stopChars.indexOf(c) != -1) {
        break;
      }
      plain.append(c);
      pos++;
    }
    // Leading whitespace was skipped by the caller. Trailing whitespace is trimmed here, but only
    // from the last plain run.
    int end = plain.length();
    while (end > 0 && Character.isWhitespace(plain.charAt(end - 1))) {
      end--;
    }
    plain.setLength(end);
    flush(plain, parts);
    return toItem(parts);
  }

  private static LexicalItem toItem(List<LexicalItem> parts) {
    if (parts.isEmpty()) {
      // An empty parameter becomes empty plain text, so every parameter is one non-null item.
      return new PlainText("");
    }
    return parts.size() == 1 ? parts.get(0) : new CompoundLexicalItem(parts);
  }

  /**
   * Parses quoted text starting at "'"; the quotes are left out of the result.
   */
  private LexicalItem parseQuoted() throws ParseException {
    if (pos >= text.length() || text.charAt(pos) != '\'') {
      throw error("Expected a quoted text");
    }
    pos++;
    List<LexicalItem> parts = new ArrayList<>();
    StringBuilder plain = new StringBuilder();
    while (true) {
      if (pos >= text.length()) {
        throw error("Unclosed quote");
      }
      if (text.startsWith(VARIABLE_START, pos)) {
        flush(plain, parts);
        parts.add(parseVariable());
        continue;
      }
      char c = text.charAt(pos++);
      if (c == '\'') {
        break;
      }
      plain.append(c);
    }
    flush(plain, parts);
    return toItem(parts);
  }

  /**
   * Parses the parts of an ask variable after "ask(", up to and including ")".
   */
  private AskEditorVariable parseAskParts(int variableStart) throws ParseException {
    skipWhitespace();
    LexicalItem message = parseQuoted();
    LexicalItem inputType = null;
    List<LexicalItem> valueEnumeration = new ArrayList<>();
    boolean pending = false;
    LexicalItem defaultValue = null;
    LexicalItem answerId = null;
    // The optional parts come in this order; each is known by its form.
    int slot = 1;
    while (true) {
      skipWhitespace();
      if (pos >= text.length()) {
        throw unclosed(variableStart);
      }
      if (text.charAt(pos) == ')') {
        pos++;
        break;
      }
      expect(',', variableStart);
      skipWhitespace();
      if (pos >= text.length()) {
        throw unclosed(variableStart);
      }
      char c = text.charAt(pos);
      if (c == '\'' && slot < 4) {
        defaultValue = parseQuoted();
        slot = 4;
      } else if (c == '(' && slot < 3) {
        pos++;
        int enumerationStart = pos;
        try {
          // On success this also consumes the closing ")".
          valueEnumeration = parseValuePairs(true);
        } catch (ParseException notPairs) {
          // Not quoted pairs: keep the content as one item, to be expanded and parsed later.
          pos = enumerationStart;
          valueEnumeration = new ArrayList<>();
          valueEnumeration.add(parseParam(variableStart, ")"));
          pending = true;
          expect(')', variableStart);
        }
        slot = 3;
      } else if (c != '\'' && c != '(' && slot < 2) {
        inputType = parseParam(variableStart, ",)");
        slot = 2;
      } else if (c != '\'' && c != '(' && slot < 5) {
        answerId = parseParam(variableStart, ",)");
        slot = 5;
      } else {
        throw error("Unexpected ask part");
      }
    }
    return new AskEditorVariable(message, inputType, valueEnumeration, pending, defaultValue, answerId);
  }

  /**
   * Parses {@code 'label':'value'; ...}, up to and including ")" when inParentheses, else up to
   * the end of the text.
   */
  private List<LexicalItem> parseValuePairs(boolean inParentheses) throws ParseException {
    List<LexicalItem> pairs = new ArrayList<>();
    while (true) {
      skipWhitespace();
      pairs.add(parseQuoted());
      skipWhitespace();
      // Labels and values must both be quoted; unquoted text is an error here.
      if (pos >= text.length() || text.charAt(pos) != ':') {
        throw error("Expected ':' after a label");
      }
      pos++;
      skipWhitespace();
      pairs.add(parseQuoted());
      skipWhitespace();
      if (pos < text.length() && text.charAt(pos) == ';') {
        pos++;
      } else if (inParentheses && pos < text.length() && text.charAt(pos) == ')') {
        pos++;
        return pairs;
      } else if (!inParentheses && pos == text.length()) {
        return pairs;
      } else {
        throw error("Expected ';' between label-value pairs");
      }
    }
  }
}
