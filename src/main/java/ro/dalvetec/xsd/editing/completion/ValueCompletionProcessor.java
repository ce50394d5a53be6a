/*
 * Offers content-assist proposals for a value edited in place. On each request it asks the
 * provider for the current value model and takes the document text from the start up to the caret;
 * for a list value, the prefix is only the part after the last space or tab. Candidate texts are
 * the model's possible values in unqualified form plus its namespaces as strings. Each candidate
 * that starts with the prefix becomes a ValueProposal that replaces exactly the prefix span.
 * Context information, auto-activation characters and error messages are not provided.
 */
package ro.dalvetec.xsd.editing.completion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

import ro.dalvetec.contentcompletion.CompletionProposal;
import ro.dalvetec.xsd.editing.model.ValueItem;
import ro.dalvetec.xsd.editing.model.ValueModel;
import ro.dalvetec.xsd.editing.model.ValueModelProvider;

/**
 * Proposes the values of the edited value model that start with the text typed before the caret
 * (for a list value, the last token).
 */
public class ValueCompletionProcessor implements IContentAssistProcessor {

  /**
   * Queried on every proposal request, so a change of the edited model is seen by the next
   * request.
   */
  private final ValueModelProvider provider;

  public ValueCompletionProcessor(ValueModelProvider provider) {
    this.provider = provider;
  }

  /**
   * @return <code>true</code> if the model has values to propose.
   */
  public static boolean isCompletionAvailable(ValueModel model) {
    // Null and an empty list both mean there is nothing to propose.
    return model != null && model.getPossibleValues() != null && !model.getPossibleValues().isEmpty();
  }

  @Override
  public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
    ValueModel model = provider.getValueModel();
    List<ICompletionProposal> proposals = new ArrayList<>();
    if (model == null) {
      return new ICompletionProposal[0];
    }
    String before;
    try {
      // An offset past the document end throws here, and the request yields no proposals.
      before = viewer.getDocument().get(0, offset);
    } catch (BadLocationException e) {
      return new ICompletionProposal[0];
    }
    int start = 0;
    if (model.allowsMultipleValues()) {
      // lastIndexOf gives -1 when there is no separator, so start becomes 0. For "a b\tc" with the
      // caret at the end, the tab at index 3 wins, start is 4 and the prefix is "c".
      start = Math.max(before.lastIndexOf(' '), before.lastIndexOf('\t')) + 1;
    }
    String prefix = before.substring(start);
    List<String> texts = new ArrayList<>();
    if (isCompletionAvailable(model)) {
      for (ValueItem item : model.getPossibleValues()) {
        texts.add(model.toText(item, false));
      }
    }
    // Namespaces are added even when there are no possible values, and they are matched against
    // the same prefix.
    Collection namespaces = model.getNamespaces();
    if (namespaces != null) {
      for (Object ns : namespaces) {
        texts.add(String.valueOf(ns));
      }
    }
    for (String text : texts) {
      if (text.startsWith(prefix)) {
        // The length offset - start covers exactly the typed prefix; an empty prefix matches every
        // text.
        proposals.add(new ValueProposal(new CompletionProposal(text), start, offset - start));
      }
    }
    return proposals.toArray(new ICompletionProposal[0]);
  }

  @Override
  public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
    return null;
  }

  @Override
  public char[] getCompletionProposalAutoActivationCharacters() {
    return null;
  }

  @Override
  public char[] getContextInformationAutoActivationCharacters() {
    return null;
  }

  @Override
  public String getErrorMessage() {
    return null;
  }

  @Override
  public IContextInformationValidator getContextInformationValidator() {
    return null;
  }

  /**
   * A proposed value: replaces the typed prefix with the value text.
   */
  public static class ValueProposal implements ICompletionProposal {
    private final CompletionProposal proposal;
    private final int start;
    private final int length;

    ValueProposal(CompletionProposal proposal, int start, int length) {
      this.proposal = proposal;
      this.start = start;
      this.length = length;
    }

    /**
     * @return The proposal of the content completion.
     */
    public CompletionProposal getProposal() {
      return proposal;
    }

    @Override
    public void apply(IDocument document) {
      try {
        document.replace(start, length, proposal.getInsertText());
      } catch (BadLocationException e) {
        // The document changed meanwhile, nothing to replace.
      }
    }

    @Override
    public Point getSelection(IDocument document) {
      // The caret lands right after the inserted text with an empty selection: for start 4 and the
      // text "true", the caret is at 8.
      return new Point(start + proposal.getInsertText().length(), 0);
    }

    @Override
    public String getAdditionalProposalInfo() {
      return null;
    }

    @Override
    public String getDisplayString() {
      return proposal.getInsertText();
    }

    @Override
    public Image getImage() {
      return null;
    }

    @Override
    public IContextInformation getContextInformation() {
      return null;
    }
  }
}
