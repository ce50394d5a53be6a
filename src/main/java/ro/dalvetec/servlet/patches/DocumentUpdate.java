package ro.dalvetec.servlet.patches;

/**
 * What the client needs after an edit: the new selection, whether the document is modified and
 * whether undo and redo are possible.
 */
public class DocumentUpdate {

  /**
   * Every field is set once in the constructor and only read after that.
   */
  private final CaretPosition selectionStart;
  private final CaretPosition selectionEnd;
  private final boolean modified;
  private final boolean canUndo;
  private final boolean canRedo;

  /**
   * Nothing is checked here. The values are kept exactly as they are passed in.
   */
  public DocumentUpdate(CaretPosition selectionStart, CaretPosition selectionEnd, boolean modified,
      boolean canUndo, boolean canRedo) {
    this.selectionStart = selectionStart;
    this.selectionEnd = selectionEnd;
    this.modified = modified;
    this.canUndo = canUndo;
    this.canRedo = canRedo;
  }

  public CaretPosition getSelectionStart() {
    return selectionStart;
  }

  public CaretPosition getSelectionEnd() {
    return selectionEnd;
  }

  public boolean isModified() {
    return modified;
  }

  public boolean isCanUndo() {
    return canUndo;
  }

  public boolean isCanRedo() {
    return canRedo;
  }
}
