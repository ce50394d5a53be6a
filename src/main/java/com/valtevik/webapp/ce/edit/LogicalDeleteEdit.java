package com.valtevik.webapp.ce.edit;

import java.util.List;

import com.valtevik.webapp.ce.model.Edit;

/**
 * Represents one or more "physical" deletions that are in fact a logical deletion in track changes. 
 */
public class LogicalDeleteEdit extends CompositeEdit implements Mergeable, Neighbourable {
  /**
   * Start offset.
   */
  private int offset;
  
  /**
   * End offset.
   */
  private int endOffset;
  
  /**
   * @param kind The kind of the edit.
   * @param offset Start offset.
   * @param endOffset End offset.
   * @param edits The deletions.
   */
  public LogicalDeleteEdit(int kind, int offset, int endOffset, List<Edit> edits) {
    super(kind, edits);
    this.offset = offset;
    this.endOffset = endOffset;
  }

  private boolean isEmptyRange() {
    return getEndOffset() == getOffset();
  }

  @Override
  public boolean isNeighbourOf(Edit edit) {
    boolean neighbour = false;
    if (edit instanceof LogicalDeleteEdit) {
      LogicalDeleteEdit other = (LogicalDeleteEdit) edit;
      // Only empty-range deletions can be neighbours, when their offsets are equal or one apart,
      // as in repeated backspace or delete.
      if (isEmptyRange() && other.isEmptyRange()) {
        neighbour = other.getOffset() == this.getOffset() + 1
            || other.getOffset() == this.getOffset()
            || other.getOffset() == this.getOffset() - 1;
      }
    }
    return neighbour;
  }
  
  /**
   * @return  Returns the offset.
   */
  public int getOffset() {
    return this.offset;
  }
  
  /**
   * @return Returns the endOffset.
   */
  public int getEndOffset() {
    return this.endOffset;
  }
  
  @Override
  public String toString() {
    return "LogicalDeleteEdit[" + offset + ", " + endOffset + ", " + "edits:" + getEdits() + "]";
  }

  @Override
  public boolean mergeWith(Edit edit) {
    boolean merged = false;
    // Merging is passed to the inner edit only when each side wraps exactly one SimpleEdit;
    // composites with more edits never merge.
    if (wrapsSingleEdit()) {
      SimpleEdit editToMerge = getWrappedEdit();
      if (edit instanceof LogicalDeleteEdit) {
        LogicalDeleteEdit deleteEdit = (LogicalDeleteEdit) edit;
        if (deleteEdit.wrapsSingleEdit()) {
          merged = editToMerge.mergeWith(deleteEdit.getWrappedEdit());
        }
      }
    }
    return merged;
  }

  private boolean wrapsSingleEdit() {
    return getEdits().size() == 1 && getEdits().get(0) instanceof SimpleEdit;
  }

  private SimpleEdit getWrappedEdit() {
    return (SimpleEdit) getEdits().get(0);
  }
}
