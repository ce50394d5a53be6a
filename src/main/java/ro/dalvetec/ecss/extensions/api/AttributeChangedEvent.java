/*
 * Carries one attribute change to listeners: the element that owns the attribute, the attribute's
 * name and the value it had before, all fixed when the event is built.
 */
package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;

/** An attribute of an element was (or is about to be) set or removed. */
public class AttributeChangedEvent {
  private final AuthorNode ownerAuthorNode;
  private final String attributeName;
  /**
   * The event holds no new value, only this one.
   */
  private final AttrValue oldValue;
  public AttributeChangedEvent(AuthorNode ownerAuthorNode, String attributeName, AttrValue oldValue) {
    this.ownerAuthorNode = ownerAuthorNode;
    this.attributeName = attributeName;
    this.oldValue = oldValue;
  }
  public AuthorNode getOwnerAuthorNode() { return ownerAuthorNode; }
  public String getAttributeName() { return attributeName; }
  public AttrValue getOldValue() { return oldValue; }
}
