/*
 * Turns editor variable models back into their ${name(...)} text form, which the expander uses for
 * variables it leaves unresolved. The public serialize writes the outer ${...}, and the private
 * helpers walk parameters, compound items and the parts of ask variables, sending nested editor
 * variables through the public method again.
 */
package ro.dalvetec.util.editorvars.expander;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.util.editorvars.parser.model.AskEditorVariable;
import ro.dalvetec.util.editorvars.parser.model.CompoundLexicalItem;
import ro.dalvetec.util.editorvars.parser.model.EditorVariable;
import ro.dalvetec.util.editorvars.parser.model.LexicalItem;

/**
 * Editor variable utility methods.
 */
public final class EditorVariableUtil {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(EditorVariableUtil.class.getName());
  
  /**
   * Always throws, so no instance is made even through reflection; every member is static.
   */
  private EditorVariableUtil() {
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  public static String serialize(final EditorVariable edVar) {
    // For a variable a with parameters "x" and a nested variable b, the result is ${a(x, ${b})}.
    StringBuilder stringBuilder = new StringBuilder("${").append(edVar.getName());
    if (edVar.getType() == LexicalItem.Type.ASK_EDITOR_VARIABLE) {
      if (edVar instanceof AskEditorVariable) {
        serializeAskEditorVariableParams((AskEditorVariable) edVar, stringBuilder);
      } else {
        // The exception is passed only so the log records a stack trace; the output then holds
        // just ${name}.
        LOGGER.warn("Unhandled \"ask\" editor variable type: {}", edVar.getClass(), new Exception());
      }
    } else {
      List<LexicalItem> params = edVar.getParams();
      // Null or empty parameters produce no parentheses, giving ${a}.
      if (params != null && params.isEmpty() == false) {
        stringBuilder.append('(');
        serializeParams(params, stringBuilder);
        stringBuilder.append(')');
      }
    }
    stringBuilder.append('}');
    return stringBuilder.toString();
  }
  
  private static void serializeParams(List<LexicalItem> params, StringBuilder stringBuilder) {
    for (int i = 0; i < params.size(); i++) {
      LexicalItem li = params.get(i);
      if (i > 0) {
        stringBuilder.append(", ");
      }
      serialize(li, stringBuilder);
    }
  }
  
  private static void serialize(LexicalItem li, StringBuilder stringBuilder) {
    if (li instanceof EditorVariable) {
      stringBuilder.append(serialize((EditorVariable) li));
    } else if (li instanceof CompoundLexicalItem) {
      CompoundLexicalItem cli = (CompoundLexicalItem) li;
      List<LexicalItem> lexicalItems = cli.getLexicalItems();
      for (LexicalItem lexicalItem : lexicalItems) {
        serialize(lexicalItem, stringBuilder);  
      }
    } else {
      // Items that are neither variables nor compounds contribute their string value.
      stringBuilder.append(li.getStringValue());
    }
  }

  /**
   * Message and default value are quoted, input type and answer id are not, and absent optional
   * parts are left out: message Name with default x gives ('Name', 'x').
   */
  private static void serializeAskEditorVariableParams(AskEditorVariable ask, StringBuilder stringBuilder) {
    stringBuilder.append("('");
    serialize(ask.getMessage(), stringBuilder);
    stringBuilder.append('\'');
    if (ask.getInputType() != null ) {
      stringBuilder.append(", ");
      serialize(ask.getInputType(), stringBuilder);
    }
    serializeAskLabelValueEnumeration(ask, stringBuilder);
    if (ask.getDefaultValue() != null) {
      stringBuilder.append(", '");
      serialize(ask.getDefaultValue(), stringBuilder);
      stringBuilder.append('\'');
    }
    if (ask.getAnswerId() != null) {
      stringBuilder.append(", ");
      serialize(ask.getAnswerId(), stringBuilder);
    }
    stringBuilder.append(')');
  }

  private static void serializeAskLabelValueEnumeration(AskEditorVariable ask, StringBuilder stringBuilder) {
    Iterable<LexicalItem> valueEnumeration = ask.getValueEnumeration();
    Iterator<LexicalItem> iterator = valueEnumeration.iterator();
    // Entries are read as label and value pairs: A, 1, B, 2 gives , ('A':'1'; 'B':'2'), and an odd
    // count gives the last label an empty value, as 'C':''. An empty list without a pending value
    // writes nothing.
    if ( (! ask.hasPendingValue()) && iterator.hasNext()) {
      stringBuilder.append(", (");
      while (iterator.hasNext()) {
        LexicalItem lexicalItem = iterator.next();
        stringBuilder.append('\'');
        serialize(lexicalItem, stringBuilder);
        stringBuilder.append("':'");
        if (iterator.hasNext()) {
          serialize(iterator.next(), stringBuilder);
        }
        stringBuilder.append('\'');
        if (iterator.hasNext()) {
          stringBuilder.append("; ");
        }
      }
      stringBuilder.append(')');
    } else if (ask.hasPendingValue()) {
      stringBuilder.append(", (");
      serialize(iterator.next(), stringBuilder);
      stringBuilder.append(')');
    }
  }
  
}
