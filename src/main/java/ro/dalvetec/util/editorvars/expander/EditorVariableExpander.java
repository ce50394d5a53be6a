/*
 * Expands editor variable expressions by parsing them into lexical items and replacing each
 * variable with the text its registered resolver returns. A resolver is looked up by variable
 * name, falling back to the one registered under ANY_VARIABLE_NAME. A variable with no resolver,
 * or whose resolver returns null, is written back in its ${...} form. Parameters and ask variable
 * parts are expanded to plain text before a resolver sees them, and resolver output is parsed and
 * expanded again, so expansion recurses through expandItem, expandEditorVariable and
 * expandAskEditorVariable. The registered error listeners are handed to every parser the class
 * creates.
 */
package ro.dalvetec.util.editorvars.expander;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.util.editorvars.parser.EditorVariablesParser;
import ro.dalvetec.util.editorvars.parser.ParseException;
import ro.dalvetec.util.editorvars.parser.model.AskEditorVariable;
import ro.dalvetec.util.editorvars.parser.model.CompoundLexicalItem;
import ro.dalvetec.util.editorvars.parser.model.EditorVariable;
import ro.dalvetec.util.editorvars.parser.model.LexicalItem;
import ro.dalvetec.util.editorvars.parser.model.PlainText;

public class EditorVariableExpander {

  private static final Logger LOGGER = LoggerFactory.getLogger(EditorVariableExpander.class.getName());
  
  /**
   * Name under which a resolver used for variables without their own resolver is registered.
   */
  public static final String ANY_VARIABLE_NAME = "";
  
  /**
   * Resolvers keyed by variable name; registering a name again replaces its earlier resolver, and
   * the entry under ANY_VARIABLE_NAME serves every name without its own entry.
   */
  private final Map<String, EditorVariableResolver> resolvers = new HashMap<>();
  /**
   * Handed to every parser this class creates, including the ones that re-parse resolver output
   * and pending ask value lists.
   */
  private final List<ErrorListener> errorListeners = new ArrayList<>();
  
  public void addErrorListener(ErrorListener errorListener) {
    errorListeners.add(errorListener);
  }

  public void removeErrorListener(ErrorListener errorListener) {
    errorListeners.remove(errorListener);
  }
  
  public void register(final String editorVariableName, EditorVariableResolver resolver) {
    this.resolvers.put(editorVariableName, resolver);
  }
  
  /**
   * Appends the expansion of each item in list order; an empty list yields an empty string.
   */
  protected String expand(List<LexicalItem> lexicalItems) throws ParseException, OperationCancelledException {
    StringBuilder stringBuilder = new StringBuilder();
    for (LexicalItem item : lexicalItems) {
      expandItem(stringBuilder, item);
    }
    return  stringBuilder.toString();
  }

  public String expand(String expression) throws ParseException, OperationCancelledException {
    EditorVariablesParser editorVarsParser = new EditorVariablesParser(expression);
    editorVarsParser.addErrorListeners(errorListeners);
    List<LexicalItem> items = editorVarsParser.parse();
    return expand(items);
  }
  
  /**
   * Reports variables depth-first without resolving anything: each variable reaches the visitor
   * before the variables found among its parameters.
   */
  public void iterateEditorVariables(String expression, Consumer<EditorVariable> visitor) throws ParseException {
    EditorVariablesParser editorVarsParser = new EditorVariablesParser(expression);
    editorVarsParser.addErrorListeners(errorListeners);
    List<LexicalItem> items = editorVarsParser.parse();
    visit(items, visitor);
  }

  private static void visit(List<LexicalItem> items, Consumer<EditorVariable> visitor) {
    // Only items typed EDITOR_VARIABLE are passed on or descended into; plain text and compound
    // items are skipped without looking inside them.
    items.stream()
      .forEach(ev -> {
        // An ask variable is an EditorVariable too; the type check leaves it out.
        if (ev.getType() == LexicalItem.Type.EDITOR_VARIABLE) {
          EditorVariable editorVariable = (EditorVariable) ev;
          visitor.accept(editorVariable);
          visit(editorVariable.getParams(), visitor); 
        }
      }
    );
  }

  private String expandEditorVariable(EditorVariable edVar) throws ParseException, OperationCancelledException {
    LOGGER.debug("edVar {}", edVar.getName());
    
    List<LexicalItem> params = edVar.getParams();
    if (params != null && params.isEmpty() == false) {
      // Expand the parameters
      params = expandParameters(params);
      // The variable is rebuilt so the resolver, or the serializer, sees only plain text
      // parameters: for ${a(${b})} with b resolving to "x", a is resolved with the single
      // parameter "x", or written back as ${a(x)} when it has no resolver.
      edVar = new EditorVariable(edVar.getName(), params);
    }
    
    LOGGER.debug("Expanded params {}", edVar.getParams());
    
    String expanded = null;
    EditorVariableResolver resolver = getResolver(edVar.getName());
    LOGGER.debug("{}, resolver: {}", edVar.getName(), resolver);
    if (resolver == null) {
      // No resolver found, just serialize back
      expanded = EditorVariableUtil.serialize(edVar);
    } else {
      // Output is parsed again only when it contains "${": a result "abc" is kept as is, while
      // "x${b}" has ${b} expanded in turn.
      expanded = resolver.resolve(edVar);
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Expanded {}", URLUtil.filterPasswords(String.valueOf(expanded)));
      }
      if (expanded != null) {
        // The expanded string by the resolver may contain nested editor variables.
        // Try to expand these as well.
        if (expanded.contains("${")) {
          EditorVariablesParser parser = new EditorVariablesParser(expanded);
          parser.addErrorListeners(errorListeners);
          List<LexicalItem> newItems = parser.parse();
          expanded = expand(newItems);
        }
      } else {
        // A null result leaves the variable in text form, with its parameters already expanded.
        expanded = EditorVariableUtil.serialize(edVar);
      }
    }
    
    return expanded;
  }

  /**
   * Exact name first, then the fallback: with resolvers for "date" and ANY_VARIABLE_NAME, "user"
   * gets the fallback; with no fallback registered it gets null.
   */
  private EditorVariableResolver getResolver(String varName) {
    EditorVariableResolver editorVariableResolver = resolvers.get(varName);
    if (editorVariableResolver == null) {
      editorVariableResolver = resolvers.get(ANY_VARIABLE_NAME);
    }
    return editorVariableResolver;
  }

  private List<LexicalItem> expandParameters(List<LexicalItem> params) throws ParseException , OperationCancelledException {
    // Each parameter collapses to one PlainText, so a compound parameter a${b}c with b resolving
    // to "X" becomes "aXc".
    List<LexicalItem> newParams = new ArrayList<>(params.size());
    for (LexicalItem parameter : params) {
      PlainText plainText = expandLexicalItem(parameter);
      newParams.add(plainText);
    }
    return newParams;
  }

  private PlainText expandLexicalItem(LexicalItem item) throws ParseException, OperationCancelledException {
    StringBuilder expandedValue = new StringBuilder();
    expandItem(expandedValue, item);
    return new PlainText(expandedValue.toString());
  }

  private void expandItem(StringBuilder collector, LexicalItem lexicalItem) throws ParseException, OperationCancelledException {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Expand item: {}", URLUtil.filterPasswords(String.valueOf(lexicalItem)));
    }
    
    // Dispatches on the item type; a type not handled here is logged and adds nothing to the
    // collector.
    if (lexicalItem.getType() == LexicalItem.Type.EDITOR_VARIABLE) {
      EditorVariable edVar = (EditorVariable) lexicalItem;
      // Replace to the expanded value
      String expanded = expandEditorVariable(edVar);
      collector.append(expanded);
    } else if (lexicalItem.getType() == LexicalItem.Type.ASK_EDITOR_VARIABLE) {
      AskEditorVariable edVar = (AskEditorVariable) lexicalItem;
      // Replace to the expanded value
      String expanded = expandAskEditorVariable(edVar);
      collector.append(expanded);
    } else if (lexicalItem.getType() == LexicalItem.Type.PLAIN_TEXT) {
      collector.append(((PlainText) lexicalItem).getText());
    } else if (lexicalItem.getType() == LexicalItem.Type.COMPOUND_ITEM) {
      List<LexicalItem> parts = ((CompoundLexicalItem) lexicalItem).getLexicalItems();
      for (LexicalItem part : parts) {
        expandItem(collector, part);
      }
    } else {
      LOGGER.error("Unexpected part in parameter {}", lexicalItem.getType());
    }
  }
  
  /**
   * A null item stays null, so optional ask parts that were absent remain absent when the variable
   * is rebuilt and serialized.
   */
  private LexicalItem checkAndExpandLexicalItem(LexicalItem lexicalItem) throws ParseException, OperationCancelledException {
    if (lexicalItem != null) {
      lexicalItem = expandLexicalItem(lexicalItem);
    }
    return lexicalItem;
  }

  private String expandAskEditorVariable(AskEditorVariable askEdVar) throws ParseException, OperationCancelledException {
    // A separate, never reassigned copy is needed because the lambda below can only capture an
    // effectively final variable, and askEdVar is reassigned further down.
    AskEditorVariable askEdVarTemp = askEdVar;
    // The debug argument is supplied lazily: the password filtering runs only when debug is on.
    LOGGER.atDebug().addArgument(() -> URLUtil.filterPasswords(String.valueOf(askEdVarTemp))).log("Expand ask: {}");
     
    LexicalItem message = checkAndExpandLexicalItem(askEdVar.getMessage());
    LexicalItem inputType = checkAndExpandLexicalItem(askEdVar.getInputType());
    
    Iterable<LexicalItem> valueEnumeration = askEdVar.getValueEnumeration();
    // With a pending value, the first enumeration item is expanded to text and that text is parsed
    // as the value list; a ParseException from either step is caught below and returns the ask
    // variable serialized unexpanded.
    if (askEdVar.hasPendingValue()) {
      try {
        valueEnumeration = checkAndExpandPendingAskValueEnum(valueEnumeration.iterator().next());
      } catch (ParseException ex) {
        // Invalid format. Just use it as it is.
        // TODO - Issue a warning?
        return EditorVariableUtil.serialize(askEdVar);
      }
    } 
    
    // Each enumeration entry is expanded to plain text in order; null entries stay null.
    List<LexicalItem> expandedVE = new ArrayList<>();
    for (LexicalItem li : valueEnumeration) {
      LexicalItem lexicalItem = checkAndExpandLexicalItem(li);
      expandedVE.add(lexicalItem);
    }
    valueEnumeration = expandedVE;
    LexicalItem defaultValue = checkAndExpandLexicalItem(askEdVar.getDefaultValue());
    LexicalItem answerId = checkAndExpandLexicalItem(askEdVar.getAnswerId());
    
    // Rebuilt from the expanded parts, so the resolver lookup, the resolver and the serializer all
    // work on plain text.
    askEdVar = new AskEditorVariable(message, inputType, valueEnumeration, defaultValue, answerId);
    
    String expanded = null;
    EditorVariableResolver resolver = getResolver(askEdVar.getName());
    if (resolver == null) {
      expanded = EditorVariableUtil.serialize(askEdVar);
    } else {
      expanded = resolver.resolve(askEdVar);
      
      // Unlike a plain variable's result, an ask result is parsed again even when it holds no
      // "${".
      if (expanded != null) {
        // The returned expanded value may contain editor variables.
        EditorVariablesParser parser = new EditorVariablesParser(expanded);
        parser.addErrorListeners(errorListeners);
        List<LexicalItem> newItems = parser.parse();
        expanded = expand(newItems);
      } else {
        expanded = EditorVariableUtil.serialize(askEdVar);
      }
    }
    // Copied for the same reason as askEdVarTemp: the lambda needs a variable that is never
    // reassigned.
    String expandedToLog = expanded;
    LOGGER.atDebug().addArgument(() -> URLUtil.filterPasswords(String.valueOf(expandedToLog))).log("ASK result: {}");
    
    return expanded;
  }
  
  /**
   * Any ParseException, from expanding the item or from parsing the value list, propagates to
   * expandAskEditorVariable, which falls back to serializing the ask variable.
   */
  private List<LexicalItem> checkAndExpandPendingAskValueEnum(LexicalItem pending) throws ParseException, OperationCancelledException {
    StringBuilder expandedValue = new StringBuilder();
    expandItem(expandedValue, pending);
    String toParse = expandedValue.toString();
    
    EditorVariablesParser parser = new EditorVariablesParser(toParse);
    parser.addErrorListeners(errorListeners);
    
    return parser.parseAskValueEnumerationPart();
  }
}
