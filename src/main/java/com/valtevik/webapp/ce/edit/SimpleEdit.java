package com.valtevik.webapp.ce.edit;

import com.valtevik.webapp.ce.model.Edit;

/** A physical edit (not made of other edits) that may merge with the next one. */
public abstract class SimpleEdit extends Edit implements Mergeable {
  /**
   * LogicalDeleteEdit merges only through a single wrapped SimpleEdit.
   */
  protected SimpleEdit(int kind) {
    super(kind);
  }
}
