/*
 * Tests the editor variables parser on its own. It splits text into plain text and variables, and
 * quotes protect commas and parentheses. Quotes stay inside ordinary parameters but are removed
 * from an ask message. Mixed text and variables in one parameter become a compound item. Malformed
 * input gives an exception that is also passed to listeners. An ask enumeration that holds a
 * variable waits until the expander has filled it in.
 */
package ro.dalvetec.util.editorvars.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ro.dalvetec.util.editorvars.expander.EditorVariableExpander;
import ro.dalvetec.util.editorvars.parser.model.AskEditorVariable;
import ro.dalvetec.util.editorvars.parser.model.CompoundLexicalItem;
import ro.dalvetec.util.editorvars.parser.model.EditorVariable;
import ro.dalvetec.util.editorvars.parser.model.LexicalItem;
import ro.dalvetec.util.editorvars.parser.model.PlainText;

/**
 * The parser rules: quoting, nesting, errors, pending ask values.
 */
public class EditorVariablesParserTest {

  private static List<LexicalItem> parse(String text) throws ParseException {
    return new EditorVariablesParser(text).parse();
  }

  /**
   * Checks that the message starts as expected and that the listener received that same exception
   * object exactly once.
   */
  private static void assertParseError(String text, String messageStart) {
    List<ParseException> reported = new ArrayList<>();
    EditorVariablesParser parser = new EditorVariablesParser(text);
    parser.addErrorListeners(List.of(reported::add));
    try {
      parser.parse();
      fail("Expected a parse error for " + text);
    } catch (ParseException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith(messageStart));
      assertEquals(List.of(e), reported);
    }
  }

  @Test
  public void plainTextAroundVariables() throws Exception {
    // A "$" without "{" and a "{c}" without "$" stay plain text, so three items result.
    List<LexicalItem> items = parse("a $ b ${x} {c}");
    assertEquals(3, items.size());
    assertEquals("a $ b ", ((PlainText) items.get(0)).getText());
    assertEquals("x", ((EditorVariable) items.get(1)).getName());
    assertTrue(((EditorVariable) items.get(1)).getParams().isEmpty());
    assertEquals(" {c}", ((PlainText) items.get(2)).getText());
  }

  @Test
  public void quotesProtectCommasAndParenthesesAndStayInParameters() throws Exception {
    EditorVariable v = (EditorVariable) parse("${f( 'a, b)' ,c )}").get(0);
    assertEquals(2, v.getParams().size());
    // Quotes are kept in ordinary parameters, the comma and ")" inside them do not split, and
    // spaces around each parameter are dropped.
    assertEquals("'a, b)'", v.getParams().get(0).getStringValue());
    assertEquals("c", v.getParams().get(1).getStringValue());
    // In an ask variable the quotes delimit the message and are not part of it.
    AskEditorVariable ask = (AskEditorVariable) parse("${ask('Sure (yes, no)?')}").get(0);
    assertEquals("Sure (yes, no)?", ask.getMessage().getStringValue());
    // An ask variable with only a message has no input type.
    assertEquals(null, ask.getInputType());
  }

  @Test
  public void nestingOfVariablesAndParentheses() throws Exception {
    EditorVariable v = (EditorVariable) parse("${xpath(count(//a[@b='x, y']), ${u}, p${q(1)}s)}").get(0);
    // Parentheses that are not quoted are balanced, and the comma sits inside quotes, so
    // count(...) stays a single parameter.
    assertEquals("count(//a[@b='x, y'])", v.getParams().get(0).getStringValue());
    assertEquals("u", ((EditorVariable) v.getParams().get(1)).getName());
    CompoundLexicalItem compound = (CompoundLexicalItem) v.getParams().get(2);
    // p${q(1)}s splits into "p", the variable q and "s".
    assertEquals(3, compound.getLexicalItems().size());
    assertEquals("q", ((EditorVariable) compound.getLexicalItems().get(1)).getName());
  }

  @Test
  public void malformedExpressionsAreErrors() {
    // The offset counts from the start of the text, so "text " puts the unclosed "${" at 5.
    assertParseError("text ${a(b, ${c}", "Unclosed \"${\" at offset 5");
    assertParseError("${a", "Unclosed \"${\" at offset 0");
    assertParseError("${}", "Missing editor variable name");
    // After the parameters close, only "}" may follow.
    assertParseError("${a(b)x}", "Expected '}' but found 'x'");
    // An ask message has to be quoted.
    assertParseError("${ask(message)}", "Expected a quoted text");
    assertParseError("${ask('message)}", "Unclosed quote");
  }

  @Test
  public void pendingAskValuesAreExpandedThenParsed() throws Exception {
    AskEditorVariable ask = (AskEditorVariable) parse("${ask('m', radio, (${values}), 'v')}").get(0);
    // The enumeration holds ${values}, so it cannot be read as pairs until it is expanded.
    assertTrue(ask.hasPendingValue());
    EditorVariableExpander expander = new EditorVariableExpander();
    List<String> asked = new ArrayList<>();
    expander.register("ask", v -> {
      asked.add(v.getStringValue());
      return "ok";
    });
    expander.register("values", v -> "'1':'one'; '2':'two'");
    assertEquals("ok", expander.expand("${ask('m', radio, (${values}), 'v')}"));
    // The ask resolver sees the enumeration with ${values} already filled in.
    assertEquals(List.of("${ask('m', radio, ('1':'one'; '2':'two'), 'v')}"), asked);
    // Values that do not parse as pairs leave the ask variable as written.
    expander.register("values", v -> "not pairs");
    // When the filled-in values are not pairs, the ask variable comes back with ${values} still in
    // it.
    assertEquals("${ask('m', radio, (${values}), 'v')}", expander.expand("${ask('m', radio, (${values}), 'v')}"));
    // Empty text gives an empty enumeration rather than an error.
    assertFalse(new EditorVariablesParser("").parseAskValueEnumerationPart().iterator().hasNext());
  }
}
