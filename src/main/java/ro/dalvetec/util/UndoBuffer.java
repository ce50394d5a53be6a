package ro.dalvetec.util;

import javax.swing.undo.UndoManager;

/**
 * Undo history with a size limit.
 */
public class UndoBuffer extends UndoManager {

  private static final long serialVersionUID = 1L;

  public UndoBuffer(int limit) {
    // Once the limit is exceeded, the oldest edits are trimmed from the history.
    setLimit(limit);
  }
}
