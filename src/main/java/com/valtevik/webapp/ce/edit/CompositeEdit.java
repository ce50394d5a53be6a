/*
 * Applies a list of edits as one, in list order. EditBuilder makes one when a step collects more
 * than one edit, giving it the first edit's kind.
 */
package com.valtevik.webapp.ce.edit;

import java.util.ArrayList;
import java.util.List;

import com.valtevik.webapp.ce.model.Edit;
import com.valtevik.webapp.ce.model.context.EditContext;

/** Edits applied together, in order, as one. */
public class CompositeEdit extends Edit {
  private final List<Edit> edits;

  public CompositeEdit(int kind, List<Edit> edits) {
    super(kind);
    // Later changes to the caller's list do not reach this edit.
    this.edits = new ArrayList<>(edits);
  }

  public List<Edit> getEdits() {
    return edits;
  }

  @Override
  public void apply(EditContext context) {
    // An exception from one edit stops the rest, and the edits before it stay applied.
    for (Edit edit : edits) {
      edit.apply(context);
    }
  }

  @Override
  public String toString() {
    return "Composite" + edits;
  }
}
