package com.valtevik.editor.editors.contentassist;

import org.eclipse.jface.text.contentassist.ContentAssistant;

/**
 * A content assistant that tells whether its proposal popup holds the focus.
 */
public class ExtendedContentAssistant extends ContentAssistant {

  /**
   * @return <code>true</code> if the proposal popup has the focus.
   */
  public boolean hasPopupFocus() {
    // hasProposalPopupFocus is protected in ContentAssistant; this makes it public.
    return hasProposalPopupFocus();
  }
}
