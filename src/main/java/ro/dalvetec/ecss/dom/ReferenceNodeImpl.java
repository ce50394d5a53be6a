package ro.dalvetec.ecss.dom;

import ro.dalvetec.ecss.extensions.api.node.AuthorReferenceNode;

/**
 * A reference: an entity reference (its name, its expanded content as children) or a content reference shown
 * with a display name, or an error node standing for content that could not be loaded.
 */
public class ReferenceNodeImpl extends ElementImpl implements AuthorReferenceNode {
  /**
   * Fixed at creation; shallowCopy passes it on to copies.
   */
  private final boolean error;
  private String displayName;

  public ReferenceNodeImpl(String name, boolean error) {
    // The entity name serves as both the qualified and the local name.
    super(name, name);
    this.error = error;
  }

  @Override
  public int getType() {
    return NODE_TYPE_REFERENCE;
  }

  @Override
  public String getDisplayName() {
    // Falls back to the entity name until a display name is set.
    return displayName != null ? displayName : getName();
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  @Override
  public boolean isBoundary() {
    return true;
  }

  public boolean isError() {
    return error;
  }
}
