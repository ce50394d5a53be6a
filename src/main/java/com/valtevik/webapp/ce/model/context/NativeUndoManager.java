package com.valtevik.webapp.ce.model.context;

import javax.swing.event.UndoableEditListener;

/** The undo history of the document itself, which the recorded edits follow. */
public interface NativeUndoManager {
  /** How many edits may be undone; negative when there is no limit. */
  int getUndoLimit();

  /**
   * The listener hears each undoable edit the document records, so recorded edits can follow its
   * history.
   */
  void addListener(UndoableEditListener listener);

  void undo();

  void redo();

  boolean canUndo();

  boolean canRedo();
}
