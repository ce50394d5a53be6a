package com.valtevik.webapp.ce.impl.tree;

import java.io.Serializable;

/** The value a shared value starts with, before any peer changed it (peer 0, time 0). */
public class InitialAssignment extends Assignment {
  private static final long serialVersionUID = 1L;
  private final Serializable value;
  private boolean visible;

  public InitialAssignment(Serializable value, boolean visible) {
    this.value = value;
    this.visible = visible;
  }

  @Override
  public int getPeerId() {
    // Fixed coordinates 0 and 0, so this assignment sorts before any assignment with a positive
    // timestamp.
    return 0;
  }

  @Override
  public int getTimestamp() {
    return 0;
  }

  @Override
  public boolean isVisible() {
    return visible;
  }

  @Override
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  @Override
  public boolean isShown() {
    // The shown state is the visibility flag, so hiding it changes equals and hashCode.
    return visible;
  }

  @Override
  public Serializable getValue() {
    return value;
  }
}
