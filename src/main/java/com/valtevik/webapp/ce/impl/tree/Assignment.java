package com.valtevik.webapp.ce.impl.tree;

import java.io.Serializable;
import java.util.Objects;

import ro.dalvetec.servlet.collaboration.api.HasPeerId;

/**
 * A value assignment of the CEM. An assignment has two states : hidden and shown.
 * A hidden assignment does not participate in computing the current value of the CEM.
 */
public abstract class Assignment implements Serializable, HasPeerId {
  /**
   * Serial version UID
   */
  private static final long serialVersionUID = 1L;

  /**
   * Create the assignment
   */
  public static Assignment create(Serializable value, int peerId, int timestamp, boolean visible) {
    // Peer 0 with timestamp 0 marks the initial assignment.
    if (peerId == 0 && timestamp == 0) {
      return new InitialAssignment(value, visible);
    } else {
      return new PeerAssignment(value, peerId, timestamp, visible);
    }
  }
  
  /**
   * @return Get the peerId of the assignment
   */
  @Override
  public abstract int getPeerId();

  /**
   * @return Get the timestamp of the assignment
   */
  public abstract int getTimestamp();

  /**
   * Tells if the assignment is visible
   * @return true if the assigned value is visible.
   */
  public abstract boolean isVisible();
  
  /**
   * Set the assignment to (in)visible
   * @param visible the new visibility.
   */
  public abstract void setVisible(boolean visible);

  /**
   * @return true if the assignment is shown.
   */
  public abstract boolean isShown();
  
  /**
   * @return The assigned value.
   */
  public abstract Serializable getValue();

  /**
   * Check if the assigned value is sorted after the other.
   * @param other the other assignment.
   * @return true if this assignment is sorted after the other.
   */
  public boolean isNewerThan(Assignment other) {
    return this.isNewerThan(other.getTimestamp(), other.getPeerId());
  }

  /**
   * Check if the assigned value is sorted after specified coordinates.
   * @param otherTimestamp the other timestamp.
   * @param otherPeerId the other peer id.
   * @return true if this assignment is sorted after the coordinates.
   */
  public boolean isNewerThan(int otherTimestamp, int otherPeerId) {
    // Ordering is by timestamp; on equal timestamps the lower peer id counts as newer. Example:
    // timestamp 5 from peer 2 is newer than timestamp 5 from peer 3.
    return this.getTimestamp() > otherTimestamp || (this.getTimestamp() == otherTimestamp && this.getPeerId() < otherPeerId);
  }
  
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Assignment) {
      Assignment other = (Assignment) obj;
      // Two assignments are equal only with the same coordinates, shown state and value.
      return this.matches(other.getPeerId(), other.getTimestamp()) 
          && this.isShown() == other.isShown()
          && Objects.equals(this.getValue(), other.getValue()); 
    } else {
      return false;
    }
  }
  
  @Override
  public int hashCode() {
    return Objects.hash(this.getPeerId(), this.getTimestamp(), this.isShown(), this.getValue());
  }
  
  @Override
  public String toString() {
    return (this.isShown() ? "" : "*hidden*") + "[" + this.getValue() + "@" + this.getPeerId() + ":" + this.getTimestamp() + "]";
  }

  /**
   * @param peerId the peer id.
   * @param timestamp the timestamp.
   * @return True if the coordinates are identical.
   */
  public boolean matches(int peerId, int timestamp) {
    return this.getPeerId() == peerId && this.getTimestamp() == timestamp;
  }

}
