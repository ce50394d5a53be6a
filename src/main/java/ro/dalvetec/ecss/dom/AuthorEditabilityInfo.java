/*
 * Holds two independent flags fixed at construction; AuthorNodeUtil.getEditability builds one per
 * offset, with both false when the offset cannot be located.
 */
package ro.dalvetec.ecss.dom;

/** Whether an offset can be edited and selected. */
public class AuthorEditabilityInfo {
  private final boolean editable;
  /**
   * Can be true while editable is false, such as inside referenced content.
   */
  private final boolean selectable;

  public AuthorEditabilityInfo(boolean editable, boolean selectable) {
    this.editable = editable;
    this.selectable = selectable;
  }

  public boolean isEditable() {
    return editable;
  }

  public boolean isSelectable() {
    return selectable;
  }
}
