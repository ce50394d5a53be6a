package com.valtevik.webapp.ce.edit;

import com.valtevik.webapp.ce.model.Edit;
import com.valtevik.webapp.ce.model.context.EditContext;

/** An edit that changes nothing: it stands for a compound or native edit in which nothing was recorded. */
public class NoopEdit extends Edit {
  /**
   * The kind only labels the edit; apply does nothing whatever it is.
   */
  public NoopEdit(int kind) {
    super(kind);
  }

  @Override
  public void apply(EditContext context) {
    // Nothing changes: the edit it stands for changed nothing that peers see.
  }
}
