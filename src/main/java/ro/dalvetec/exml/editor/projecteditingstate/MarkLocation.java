/*
 * An immutable holder for the anchor of one bookmark; TextPage stores one per bookmark name.
 */
package ro.dalvetec.exml.editor.projecteditingstate;

import ro.dalvetec.exml.editor.Anchor;

/**
 * Where a bookmark is.
 */
public class MarkLocation {

  private final Anchor anchor;

  public MarkLocation(Anchor anchor) {
    this.anchor = anchor;
  }

  public Anchor getAnchor() {
    return anchor;
  }
}
