package com.valtevik.webapp.ce.edit;

import com.valtevik.webapp.ce.model.Edit;

/** An edit made at one offset of the document. */
public abstract class PositionedEdit extends Edit {
  /**
   * Subclasses read the field directly; getOffset returns the same value.
   */
  protected int offset;

  protected PositionedEdit(int kind, int offset) {
    super(kind);
    this.offset = offset;
  }

  public int getOffset() {
    return offset;
  }
}
