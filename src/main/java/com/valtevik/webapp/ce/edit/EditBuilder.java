package com.valtevik.webapp.ce.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.valtevik.webapp.ce.model.Edit;

/** Collects the edits of one step; an edit that the last one can take in is merged into it. */
public class EditBuilder {
  private final List<Edit> edits;

  public EditBuilder(int capacity) {
    edits = new ArrayList<>(capacity);
  }

  public void add(Edit edit) {
    Edit last = edits.isEmpty() ? null : edits.get(edits.size() - 1);
    // Only the last edit is asked to merge; the first edit, having no last, is always added.
    if (!(last instanceof Mergeable && ((Mergeable) last).mergeWith(edit))) {
      edits.add(edit);
    }
  }

  public boolean isEmpty() {
    return edits.isEmpty();
  }

  /** The one edit collected, the collected edits as one composite, or nothing. */
  public Optional<Edit> tryBuild() {
    if (edits.isEmpty()) {
      return Optional.empty();
    }
    // The composite takes the kind of the first collected edit; a single edit is returned as it
    // is.
    return Optional.of(edits.size() == 1 ? edits.get(0) : new CompositeEdit(edits.get(0).getKind(), edits));
  }

  public Edit build() {
    // Throws when nothing was collected, so call isEmpty or tryBuild first.
    return tryBuild().orElseThrow(() -> new IllegalStateException("No edit was collected"));
  }

  @Override
  public String toString() {
    return "EditBuilder" + edits;
  }
}
