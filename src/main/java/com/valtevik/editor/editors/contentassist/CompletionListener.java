package com.valtevik.editor.editors.contentassist;

import ro.dalvetec.contentcompletion.CompletionProposal;

/**
 * Told about the proposals of the content completion.
 */
public interface CompletionListener {

  /**
   * A proposal is about to be edited at the given location.
   */
  void onEdit(CompletionProposal proposal, int x, int y);

  /**
   * A proposal was chosen.
   */
  void onEditRequested(CompletionProposal proposal);
}
