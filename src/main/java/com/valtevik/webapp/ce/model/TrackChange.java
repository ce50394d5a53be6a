package com.valtevik.webapp.ce.model;

import java.util.Objects;

/** The tracked change an edit is recorded as: its author and its type ("insert" or "delete"). */
public class TrackChange {
  private final String author;
  private final String type;

  public TrackChange(String author, String type) {
    this.author = author;
    this.type = type;
  }

  public String getAuthor() {
    return author;
  }

  public String getType() {
    return type;
  }

  /**
   * Two tracked changes are equal when both author and type are equal; either field may be null.
   */
  @Override
  public boolean equals(Object o) {
    return o instanceof TrackChange && Objects.equals(author, ((TrackChange) o).author)
        && Objects.equals(type, ((TrackChange) o).type);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal changes always hash alike.
    return Objects.hash(author, type);
  }

  @Override
  public String toString() {
    return "TrackChange[" + type + " by " + author + "]";
  }
}
