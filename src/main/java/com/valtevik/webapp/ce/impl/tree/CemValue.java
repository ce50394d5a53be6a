package com.valtevik.webapp.ce.impl.tree;

import com.valtevik.webapp.ce.impl.CollaborationException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A value with concurrent assignments; the current value is the newest visible one.
 */
public class CemValue implements Serializable {

  private static final Logger log = LoggerFactory.getLogger(CemValue.class);
  /**
   * Serial UID
   */
  private static final long serialVersionUID = -7701400378451720177L;

  /**
   * The value assignment
   */
  private Assignment initial;
  
  /**
   * The stack of value assignments. Created only when a second assignment is added,
   * to avoid allocation of History stacks for simple nodes.
   * The oldest is first and the first assignment can be hidden.
   */
  private List<Assignment> history = null;
  
  /**
   * Create a CemValue with no assignments.
   */
  public CemValue() {
    initial = null;
  }
  
  /**
   * Initialize the compound value with the initial assignment.
   * 
   * @param value
   * @param peerId
   * @param timestamp
   */
  public CemValue(Serializable value, int peerId, int timestamp) {
    this.setInitial(value, peerId, timestamp);
  }
  
  /**
   * Set initial value
   * @param value 
   */
  public void setInitial(Serializable value, int peerId, int timestamp) {
    log.trace("Set initial value: {}, peerId: {}, timestamp: {} for {}", value, peerId, timestamp, this.hashCode());
    this.initial = Assignment.create(value, peerId, timestamp, true);
  }
  
  /**
   * Set value to the bean.
   * @param value
   */
  public void setValue(Serializable value, int peerId, int timestamp) {
    if (initial == null) {
      this.setInitial(value, peerId, timestamp);
    } else {
      log.trace("Set value: {}, peerId: {}, timestamp: {} for {}", value, peerId, timestamp, this.hashCode());
      Assignment newAssignment = Assignment.create(value, peerId, timestamp, true);
      // History is created lazily and seeded with the initial assignment so it holds every
      // assignment in order.
      if (history == null) {
        history = new ArrayList<>(2);
        history.add(initial);
      }
      this.history.add(newAssignment);
      int i = this.history.size() - 1;
      
      // Sort the history
      while (i > 0) {
        if (this.history.get(i - 1).isNewerThan(newAssignment)) {
          // Move down
          this.history.set(i, this.history.get(i - 1));
          i--;
        } else {
          break;
        }
      }
      this.history.set(i, newAssignment);
    }
    
  }

  /**
   * Hide the assignment at [peerId, timestamp]
   */
  public void hide(int peerId, int timestamp) {
    this.setVisible(peerId, timestamp, false);
  }

  /**
   * Show the assignment at [peerId, timestamp]
   */
  public void show(int peerId, int timestamp) {
    this.setVisible(peerId, timestamp, true);
  }

  /**
   * Get the assignment at the specified coordinates.
   */
  private Assignment findAssignment(int peerId, int timestamp) {
    // We do a linear search from the end. 
    if (history == null) {
      if (initial != null && initial.matches(peerId, timestamp)) {
        return initial;
      } else {
        return null;
      }
    } else {
      int i = this.history.size() - 1;
      // Skips entries newer than the coordinates, relying on history being sorted; the first entry
      // not newer must match exactly.
      while (i >= 0 && this.history.get(i).isNewerThan(timestamp, peerId)) {
        i--;
      }
      if (i >= 0 && this.history.get(i).matches(peerId, timestamp)) {
        return this.history.get(i);
      } else {
        return null;
      }
    }
  }

  /**
   * Make the assignment defined at [peerId, timestamp] (in)visible
   * @param peerId
   * @param timestamp
   */
  @SneakyThrows
  private void setVisible(int peerId, int timestamp, boolean visible) {
    // With no assignments at all the call does nothing; otherwise a missing assignment raises
    // CollaborationException, thrown unchecked through SneakyThrows.
    if (this.history != null || this.initial != null) {
      Assignment assignment = this.findAssignment(peerId, timestamp);
      if (assignment != null) {
        assignment.setVisible(visible);
        
        if (log.isTraceEnabled()) {
          log.trace("Set visible={} for assignment [{}/{}], current value is now {} for {}", 
              visible, peerId, timestamp, this.getValue(), this.hashCode());
        }
      } else {
        log.warn("Trying to {} a non existing value PeerId {} timestamp: {} in {}", 
            visible ? "show" : "hide", peerId, timestamp, this);
        throw new CollaborationException("Cannot " + (visible ? "show" : "hide") + " a non existing assignment [" + peerId + "/" + timestamp + "]");
      }
    }
  }

  /**
   * Get value or null if all the assignments are hidden.
   * @return The last corresponding value stored in the bean, or null.
   */
  public Serializable getValue() {
    Serializable result;
    if (this.history == null) {
      if (this.initial != null && this.initial.isVisible()) {
        // Only initial
        result = this.initial.getValue();
      } else {
        result = null;
      }
    } else {
      // Scan for visible from the back
      int i = this.history.size() - 1;
      // Scans from the newest entry, so hiding the latest assignment reveals the previous visible
      // one.
      while (i >= 0 && !this.history.get(i).isVisible()) {
        i--;
      }
      if (i < 0) {
        log.trace("No visible entries, returning null current value for {}", this.hashCode());
        result = null;
      } else {
        log.trace("Current value {} found at index {} for {}", 
            this.history.get(i).getValue(), i, this.hashCode());
        result = this.history.get(i).getValue();
      }
    }
    return result;
  }
  
  @Override
  public String toString() {
    return new StringBuilder("CEMValue: ").append(getValue()).toString();
  }

  @Override
  public boolean equals(Object obj) {
    if(obj instanceof CemValue) {
      CemValue other = (CemValue)obj;
      // A value with history and one without are never equal, even with the same single
      // assignment.
      if (this.history == null) {
        return Objects.equals(this.initial, other.initial) && null == other.history;
      } else {
        return this.history.equals(other.history);
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.history, this.initial);
  }

}
