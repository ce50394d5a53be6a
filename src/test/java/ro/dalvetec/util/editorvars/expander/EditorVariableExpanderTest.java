/*
 * Tests the editor variable expander. Before each test, two resolvers are registered on a fresh
 * instance: user always gives "bob", and upper gives the upper-cased text of its first parameter.
 * The tests cover the fallback resolver, nested and repeated expansion, variables written back as
 * they are, parse errors that are both thrown and reported to listeners, ask variables and
 * cancelling, depth-first iteration, and serialization.
 */
package ro.dalvetec.util.editorvars.expander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import ro.dalvetec.util.editorvars.parser.EditorVariablesParser;
import ro.dalvetec.util.editorvars.parser.ParseException;
import ro.dalvetec.util.editorvars.parser.model.AskEditorVariable;
import ro.dalvetec.util.editorvars.parser.model.EditorVariable;
import ro.dalvetec.util.editorvars.parser.model.PlainText;

/**
 * The jobs of the expander: register, expand, iterate and serialize.
 */
public class EditorVariableExpanderTest {

  private EditorVariableExpander expander;

  @Before
  public void setUp() {
    expander = new EditorVariableExpander();
    expander.register("user", v -> "bob");
    // The cast to PlainText holds because parameters are expanded before the resolver runs, so
    // ${upper(${user})} receives the text "bob".
    expander.register("upper", v -> ((PlainText) v.getParams().get(0)).getText().toUpperCase());
  }

  private static String text(Object item) {
    // Throws ClassCastException when the item is not plain text.
    return ((PlainText) item).getText();
  }

  @Test
  public void registerByNameWinsOverFallback() throws Exception {
    // The ANY_VARIABLE_NAME resolver receives only names that have no resolver of their own, so
    // ${user} still gives "bob".
    expander.register(EditorVariableExpander.ANY_VARIABLE_NAME, v -> "<" + v.getName() + ">");
    assertEquals("bob <other>", expander.expand("${user} ${other}"));
    // Registering again replaces the earlier resolver.
    expander.register("user", v -> "ann");
    assertEquals("ann", expander.expand("${user}"));
  }

  @Test
  public void expandParametersFirstThenResultsHoldingVariables() throws Exception {
    expander.register("home", v -> "/home/${user}");
    // Traced: ${user} gives bob, upper makes it BOB, and home returns "/home/${user}", whose
    // variable is expanded in turn to give /home/bob.
    assertEquals("Hi BOB at /home/bob!", expander.expand("Hi ${upper(${user})} at ${home}!"));
  }

  @Test
  public void expandWritesUnknownAndUnresolvedVariablesBack() throws Exception {
    expander.register("none", v -> null);
    // An unknown variable is written back with its inner ${user} already expanded to bob; a
    // resolver that returns null also leaves its variable as written.
    assertEquals("x ${unknown(a, 'b, c', bob)} ${none} y", expander.expand("x ${unknown(a, 'b, c', ${user})} ${none} y"));
  }

  @Test
  public void expandMalformedIsReportedAndThrown() {
    List<String> reported = new ArrayList<>();
    expander.addErrorListener(e -> reported.add(e.getMessage()));
    try {
      expander.expand("${upper(a} broken");
      fail("A parse error was expected");
    } catch (ParseException e) {
      // The listener received exactly one message, the same one the exception carries.
      assertEquals(List.of(e.getMessage()), reported);
      // Offset 0 is where the unclosed "${" begins.
      assertTrue(e.getMessage(), e.getMessage().startsWith("Unclosed \"${\" at offset 0"));
    } catch (OperationCancelledException e) {
      fail(e.toString());
    }
  }

  @Test
  public void expandAskGivesResolverExpandedPartsAndExpandsItsAnswer() throws Exception {
    List<String> asked = new ArrayList<>();
    expander.register("ask", v -> {
      AskEditorVariable ask = (AskEditorVariable) v;
      asked.add(EditorVariableUtil.serialize(ask));
      // The answer itself holds ${user}, which is expanded afterwards, so default 'd' gives
      // "d-bob".
      return text(ask.getDefaultValue()) + "-${user}";
    });
    assertEquals("Pick: d-bob", expander.expand("Pick: ${ask('Name of ${user}', generic, ('a':'${user}'), 'd', id1)}"));
    // The resolver sees the message and the values with their variables already expanded.
    assertEquals(List.of("${ask('Name of bob', generic, ('a':'bob'), 'd', id1)}"), asked);
  }

  @Test
  public void expandAskWithoutResolverIsWrittenBackAndCancelPropagates() throws Exception {
    // With no ask resolver, the variable is written back in serialized form, with "; " between the
    // value pairs.
    assertEquals("${ask('Q', ('a':'A'; 'b':'B'))}", expander.expand("${ask('Q', ('a':'A';'b':'B'))}"));
    expander.register("ask", v -> {
      // The exception leaves expand unchanged instead of being turned into a written-back
      // variable.
      throw new OperationCancelledException();
    });
    try {
      expander.expand("${ask('Q')}");
      fail("The cancel was expected");
    } catch (OperationCancelledException expected) {
      // The user cancelled.
    }
  }

  @Test
  public void iterateVisitsVariablesDepthFirstWithoutAsk() throws Exception {
    List<String> seen = new ArrayList<>();
    expander.iterateEditorVariables("${a(${b(${c})}, x)} ${ask('m ${d}', generic)} ${e}", v -> seen.add(v.getName()));
    // The ask variable and any variable inside it, such as d, are skipped, and x is plain text, so
    // only a, b, c and e are seen, each parent before its children.
    assertEquals(List.of("a", "b", "c", "e"), seen);
  }

  @Test
  public void serializePlainAndAskVariables() throws Exception {
    String plain = "${date(yyyy-MM-dd, ${user})}";
    String ask = "${ask('Q?', combobox, ('1':'one'; '2':'two'), '1', q1)}";
    assertEquals(plain, EditorVariableUtil.serialize((EditorVariable) new EditorVariablesParser(plain).parse().get(0)));
    assertEquals(ask, EditorVariableUtil.serialize((EditorVariable) new EditorVariablesParser(ask).parse().get(0)));
    // An odd enumeration gets an empty last value.
    AskEditorVariable odd = new AskEditorVariable(new PlainText("m"), null, List.of(new PlainText("a")), null, null);
    // Values are read as key and value pairs, so the single "a" becomes a key with an empty value.
    assertEquals("${ask('m', ('a':''))}", EditorVariableUtil.serialize(odd));
  }
}
