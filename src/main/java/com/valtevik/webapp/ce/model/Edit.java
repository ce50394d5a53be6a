package com.valtevik.webapp.ce.model;

import com.valtevik.webapp.ce.model.context.EditContext;

/** One change a peer makes to a shared document, applied to each peer's copy through its context. */
public abstract class Edit {
  /** What kind of change this is, as the peers agree on it. */
  protected int kind;

  protected Edit(int kind) {
    this.kind = kind;
  }

  public int getKind() {
    return kind;
  }

  /**
   * Applies this change to one peer's copy of the document; each peer applies the same edit
   * through its own context.
   */
  public abstract void apply(EditContext context);

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[" + kind + "]";
  }
}
