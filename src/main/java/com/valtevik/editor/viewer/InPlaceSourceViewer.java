package com.valtevik.editor.viewer;

import com.valtevik.editor.editors.contentassist.CompletionListener;
import com.valtevik.editor.editors.contentassist.ExtendedContentAssistant;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionListenerExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import ro.dalvetec.xsd.editing.completion.ValueCompletionProcessor;

/**
 * A small source viewer used to edit a value in place, with value completion and undo.
 */
public class InPlaceSourceViewer extends SourceViewer {

  private final AssistSupport assistSupport;

  /**
   * @param parent The parent composite.
   * @param singleLine <code>true</code> for a one line editor.
   * @param processor Computes the value proposals.
   * @param listener Told when a proposal is chosen.
   */
  public InPlaceSourceViewer(Composite parent, boolean singleLine, ValueCompletionProcessor processor,
      final CompletionListener listener) {
    // No vertical ruler. A multi-line editor also wraps long lines.
    super(parent, null, singleLine ? SWT.SINGLE : SWT.MULTI | SWT.WRAP);
    final ExtendedContentAssistant assistant = new ExtendedContentAssistant();
    assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
    // The listener may be null; ChosenProposalListener checks for that.
    assistant.addCompletionListener(new ChosenProposalListener(listener));
    this.assistSupport = new AssistSupport(assistant);
    configure(new SourceViewerConfiguration() {
      @Override
      public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        return assistant;
      }

      @Override
      public IUndoManager getUndoManager(ISourceViewer sourceViewer) {
        // Keeps up to 50 undo steps.
        return new TextViewerUndoManager(50);
      }
    });
    // The viewer starts with an empty document, so it always has one to edit.
    setDocument(new Document());
  }

  /**
   * @return The content assist of this viewer.
   */
  public AssistSupport getAssistSupport() {
    return assistSupport;
  }

  /**
   * The content assist support of the viewer.
   */
  public static class AssistSupport {
    /**
     * The assistant is exposed as a plain ContentAssistant.
     */
    private final ContentAssistant assistant;

    /**
     * Only created inside this package, by the viewer.
     */
    AssistSupport(ContentAssistant assistant) {
      this.assistant = assistant;
    }

    public ContentAssistant getContentAssistant() {
      return assistant;
    }
  }

  /**
   * Hands the chosen value proposal to the completion listener.
   */
  private static class ChosenProposalListener implements ICompletionListener, ICompletionListenerExtension2 {
    private final CompletionListener listener;

    ChosenProposalListener(CompletionListener listener) {
      this.listener = listener;
    }

    @Override
    public void applied(ICompletionProposal proposal) {
      // Only value proposals are passed on; other proposals and a null listener are ignored.
      if (listener != null && proposal instanceof ValueCompletionProcessor.ValueProposal) {
        // The wrapped CompletionProposal is handed over, not the JFace proposal.
        listener.onEditRequested(((ValueCompletionProcessor.ValueProposal) proposal).getProposal());
      }
    }

    @Override
    public void assistSessionStarted(ContentAssistEvent event) {
      // Only the chosen proposal matters.
    }

    @Override
    public void assistSessionEnded(ContentAssistEvent event) {
      // Only the chosen proposal matters.
    }

    @Override
    public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
      // Only the chosen proposal matters.
    }
  }
}
