/*
 * Removes the removable persistent highlights that touch an offset range and keeps the parts of
 * them that lie outside it. apply looks up highlights one offset wider on each side, removes each
 * one that EditUtils.isRemovable accepts, then adds back a new highlight for each piece left of
 * startOffset and right of endOffset, using that highlight's cloned properties. For example, a
 * removable highlight over 2..10 cleared with the range 5..7 is replaced by highlights 2..4 and
 * 8..10.
 */
package com.valtevik.webapp.ce.edit;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlighter;

import com.valtevik.webapp.ce.model.Edit;
import com.valtevik.webapp.ce.model.context.EditContext;

/**
 * Removes the removable highlights from a range, keeping their parts outside of it.
 */
public class RemoveColorHighlightEdit extends Edit {
  /**
   * Start offset.
   */
  private int startOffset;
  
  /**
   * End offset.
   */
  private int endOffset;
  
  /**
   * Constructor.
   * 
   * @param kind The kind of the edit.
   * @param startOffset Start offset.
   * @param endOffset End offset.
   */
  public RemoveColorHighlightEdit(int kind, int startOffset, int endOffset) {
    super(kind);
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  @Override
  public void apply(EditContext context) {
    AuthorPersistentHighlighter persistentHighlighter = 
        context.getAuthorAccess().getEditorAccess().getPersistentHighlighter();
    // The query is widened by one offset on each side so highlights that only touch the range at
    // its edges are found as well.
    AuthorPersistentHighlight[] existingHighlights = 
        persistentHighlighter.getHighlights(startOffset - 1, endOffset + 1);
    // A null result means there are no highlights to process, so nothing changes.
    if (existingHighlights != null) {
      for (AuthorPersistentHighlight highlight : existingHighlights) {
        if (EditUtils.isRemovable(highlight)) {
          persistentHighlighter.removeHighlight(highlight);
          // Only the part before the range is kept, ending at startOffset - 1, so the new
          // highlight never overlaps the cleared range.
          if (highlight.getStartOffset() < startOffset) {
            persistentHighlighter.addHighlight(
                highlight.getStartOffset(), 
                startOffset - 1, 
                highlight.getClonedProperties());
          }
          // This check is separate from the one before, so a highlight that spans the whole range
          // is split into two pieces.
          if (highlight.getEndOffset() > endOffset) {
            persistentHighlighter.addHighlight(
                endOffset + 1, 
                highlight.getEndOffset(), 
                highlight.getClonedProperties());
          }
        }
      }
    }
  }
  
  
  /**
   * @return  Returns the offset.
   */
  public int getStartOffset() {
    return this.startOffset;
  }
  
  /**
   * @return Returns the endOffset.
   */
  public int getEndOffset() {
    return this.endOffset;
  }

  @Override
  public String toString() {
    return new StringBuffer("RemoveColorHighlight [").append(startOffset)
        .append(":").append(endOffset).append("]").toString();
  }
}
