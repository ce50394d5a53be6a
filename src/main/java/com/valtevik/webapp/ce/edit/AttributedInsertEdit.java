/*
 * Records which author typed a piece of inserted text as a persistent highlight from startOffset
 * to endOffset. The highlight carries the author under EditUtils.AUTHOR_COLOR, the property that
 * EditUtils.isRemovable tests for.
 */
package com.valtevik.webapp.ce.edit;

import java.util.Collections;

import com.valtevik.webapp.ce.model.Edit;
import com.valtevik.webapp.ce.model.context.EditContext;

/** Marks inserted text with the author who typed it (a highlight in the author's colour). */
public class AttributedInsertEdit extends Edit {
  private final String author;
  private final int startOffset;
  private final int endOffset;

  public AttributedInsertEdit(int kind, String author, int startOffset, int endOffset) {
    super(kind);
    this.author = author;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  @Override
  public void apply(EditContext context) {
    // The offsets go to the highlighter exactly as stored; nothing here checks them against the
    // document.
    context.getAuthorAccess().getEditorAccess().getPersistentHighlighter().addHighlight(startOffset, endOffset,
        Collections.singletonMap(EditUtils.AUTHOR_COLOR, author));
  }

  @Override
  public String toString() {
    return "AttributedInsert[" + startOffset + ":" + endOffset + " by " + author + "]";
  }
}
