package com.valtevik.webapp.ce.impl;

/** The shared model of a collaboration session got a change it cannot apply. */
public class CollaborationException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * A checked exception, so the attribute hide and show methods declare it for their callers.
   */
  public CollaborationException(String message) {
    super(message);
  }
}
