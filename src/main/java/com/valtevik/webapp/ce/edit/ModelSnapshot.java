package com.valtevik.webapp.ce.edit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.valtevik.webapp.ce.model.Edit;

/** Edits that bring a shared model from an earlier state to the current one (copied when given). */
public class ModelSnapshot {
  private final List<Edit> edits;

  public ModelSnapshot(Collection<Edit> edits) {
    // Copied, so clearing the given collection afterwards leaves the snapshot intact.
    this.edits = new ArrayList<>(edits);
  }

  public void addEdits(Collection<Edit> more) {
    // Appended after the earlier edits, in the collection's iteration order.
    edits.addAll(more);
  }

  public List<Edit> getEdits() {
    return edits;
  }
}
