package com.valtevik.webapp.ce.edit;

import com.valtevik.webapp.ce.model.Edit;
import com.valtevik.webapp.ce.model.context.EditContext;

/** The physical deletion of [start, end] (end inclusive), one of the deletions a {@link LogicalDeleteEdit} is made of. */
public class DeleteEdit extends SimpleEdit {
  private int start;
  private int end;

  public DeleteEdit(int kind, int start, int end) {
    super(kind);
    this.start = start;
    this.end = end;
  }

  @Override
  public void apply(EditContext context) {
    // A refused deletion throws, so the edit is never taken as applied.
    if (!context.getController().delete(start, end)) {
      throw new IllegalStateException("Cannot delete " + this);
    }
  }

  /** Takes in the deletion that follows it when it ends just before this one (backspace) or starts where it did. */
  @Override
  public boolean mergeWith(Edit edit) {
    boolean merged = false;
    if (edit instanceof DeleteEdit) {
      DeleteEdit next = (DeleteEdit) edit;
      // Backspace: this is [5, 7] and the next is [4, 4]; 4 + 1 == 5, so this becomes [4, 7].
      if (next.end + 1 == start) {
        start = next.start;
        merged = true;
      } else if (next.start == start) {
        // Forward delete at the same start: [5, 7] then [5, 6] adds 2 to the end, giving [5, 9].
        end += next.end - next.start + 1;
        merged = true;
      }
    }
    return merged;
  }

  @Override
  public String toString() {
    return "Delete[" + start + ", " + end + "]";
  }
}
