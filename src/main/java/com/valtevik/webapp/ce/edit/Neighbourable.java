package com.valtevik.webapp.ce.edit;

import com.valtevik.webapp.ce.model.Edit;

/** An edit that knows whether another one was made right next to it (typing goes on). */
public interface Neighbourable {
  /**
   * Whether this edit continues the given one; InsertTextEdit does not answer symmetrically.
   */
  boolean isNeighbourOf(Edit edit);
}
