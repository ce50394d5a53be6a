package com.valtevik.webapp.ce.impl.tree;

import java.io.Serializable;

/** A value a peer gave at one of its timestamps; undoing it hides it. */
public class PeerAssignment extends Assignment {
  private static final long serialVersionUID = 1L;
  private final Serializable value;
  private final int peerId;
  private final int timestamp;
  private boolean visible;

  public PeerAssignment(Serializable value, int peerId, int timestamp, boolean visible) {
    this.value = value;
    this.peerId = peerId;
    this.timestamp = timestamp;
    this.visible = visible;
  }

  @Override
  public int getPeerId() {
    return peerId;
  }

  @Override
  public int getTimestamp() {
    return timestamp;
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
    // The shown state is the visibility flag, so hiding changes equals and hashCode.
    return visible;
  }

  @Override
  public Serializable getValue() {
    return value;
  }
}
