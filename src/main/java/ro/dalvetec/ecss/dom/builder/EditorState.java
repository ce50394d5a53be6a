package ro.dalvetec.ecss.dom.builder;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.helpers.NamespaceSupport;

import ro.dalvetec.ecss.ProblemReporter;
import ro.dalvetec.ecss.dom.ParseContext;

/**
 * The state of a document build: the offset where the next content goes, the open nodes, the namespaces in scope,
 * the XML text being parsed and where the processing instructions taken into the model were.
 */
public class EditorState {
  private final ProblemReporter problemReporter;
  private final ParseContext context = new ParseContext();
  /**
   * SAX namespace context for the parse position.
   */
  private final NamespaceSupport namespaces = new NamespaceSupport();
  private final Input input;
  /**
   * One entry per report, each holding a single offset. An entry of -1 closes the entry before it.
   */
  private final List<int[]> processingInstructions = new ArrayList<>();
  /**
   * Offset in the model where the next parsed content goes.
   */
  private int currentOffset;

  public EditorState(ProblemReporter problemReporter, String text) {
    this.problemReporter = problemReporter;
    this.input = new Input(text);
  }

  public ProblemReporter getProblemReporter() {
    return problemReporter;
  }

  /** Records where a processing instruction was taken into the model (-1: it ends the previous one). */
  public void reportProcessingInstruction(Object instruction, int offset) {
    // Only the offset is kept; the instruction object is not stored.
    processingInstructions.add(new int[] {offset});
  }

  public int getCurrentOffset() {
    return currentOffset;
  }

  public void setCurrentOffset(int currentOffset) {
    this.currentOffset = currentOffset;
  }

  public ParseContext getContext() {
    return context;
  }

  public Input getInput() {
    return input;
  }

  /** The namespaces in scope at the current parse position. */
  public NamespaceSupport getParserContext() {
    return namespaces;
  }

  /** The XML text being parsed. */
  public static class Input {
    private final String text;

    Input(String text) {
      this.text = text;
    }

    public String getText() {
      return text;
    }
  }
}
