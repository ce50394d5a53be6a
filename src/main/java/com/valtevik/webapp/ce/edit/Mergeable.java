package com.valtevik.webapp.ce.edit;

import com.valtevik.webapp.ce.model.Edit;

/** An edit that can take a following edit into itself. */
public interface Mergeable {
  /** Takes the edit into this one when they make one change; tells whether it did. */
  boolean mergeWith(Edit edit);
}
