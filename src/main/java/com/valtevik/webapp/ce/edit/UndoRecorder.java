/*
 * Records edits and keeps them in step with the native undo manager, so that each native undo or
 * redo has a matching recorded edit. Edits passed to recordEdit gather in currentBuilder. Compound
 * start and end events close them into compoundBuilder, and each native undoableEditHappened
 * commits compoundBuilder as one entry on undoStack and clears redoStack. undo and redo first call
 * the native manager with recording off, then move the top edit between the two stacks and pass it
 * to the change listener. createModelSnapshot detaches the listener and undoes the undoable
 * history, so the redo stack ends up holding the undone edits.
 */
package com.valtevik.webapp.ce.edit;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.AuthorListenerAdapter;

import com.valtevik.webapp.ce.model.Edit;
import com.valtevik.webapp.ce.model.context.NativeUndoManager;
import com.valtevik.webapp.ce.model.util.UndoRunner;

/**
 * Records, merges and undoes edits along with the native author undo manager.
 */
public class UndoRecorder extends AuthorListenerAdapter implements UndoableEditListener {

  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(UndoRecorder.class);
  
  private NativeUndoManager undoManager;
  /**
   * Set to false while undo and redo run the native manager, so that the changes they cause are
   * not recorded as new edits.
   */
  private boolean recording = true;
  private Deque<Edit> undoStack = new ArrayDeque<>();
  private Deque<Edit> redoStack = new ArrayDeque<>();
  private EditBuilder currentBuilder;
  private EditBuilder compoundBuilder;
  /**
   * Read once here, while getUndoableCount reads the native limit again on each call; a negative
   * value means the history has no limit.
   */
  private int maxHistory;
  private Consumer<Edit> changeListener;
  private int builderCapacity;

  public UndoRecorder(NativeUndoManager undoManager, Consumer<Edit> editListener, int builderCapacity) {
    this.undoManager = undoManager;
    this.changeListener = editListener;
    this.builderCapacity = builderCapacity;
    this.currentBuilder = new EditBuilder(builderCapacity);
    this.compoundBuilder = new EditBuilder(builderCapacity);
    this.maxHistory = undoManager.getUndoLimit();
    // This registration is what causes undoableEditHappened to be called for native edits.
    this.undoManager.addListener(this);
  }
  
  /**
   * Limited by the native manager's current limit so no more undos are run than it can still
   * perform; a negative limit means no limit.
   */
  private int getUndoableCount() {
    int undoLimit = undoManager.getUndoLimit();
    // For example, with a limit of 3 and 5 recorded edits the result is 3, and with a limit of -1
    // it is 5.
    return undoLimit < 0 ? undoStack.size() : Math.min(undoLimit, undoStack.size());
  }
  
  public void recordEdit(Edit edit) {
    if (recording) {
      logger.info("Received edit: {}", edit);
      this.currentBuilder.add(edit);
    }
  }
  
  @Override
  public void compoundEditStarted() {
    cancelled  = false;
    super.compoundEditStarted();
    logger.info("compoundEditStarted");
    // Edits recorded before the compound starts are closed into their own edit in compoundBuilder,
    // so they are not mixed with the compound's edits.
    flushCurrentBuilder();
  }
  
  private boolean cancelled = false;
  
  @Override
  public void compoundEditCancelled() {
    logger.info("compoundEditCancelled");
    cancelled = true;
    super.compoundEditCancelled();
    // Only the edits of the cancelled compound are dropped; anything already flushed into
    // compoundBuilder is kept.
    this.currentBuilder = new EditBuilder(builderCapacity);
    traceState("After compound edit cancelled");
  }
  
  @Override
  public void compoundEditEnded() {
    super.compoundEditEnded();
    logger.info("compoundEditEnded");
    // An end that follows a cancel drops what was recorded and does not notify the listener.
    if (cancelled) {
      this.currentBuilder = new EditBuilder(builderCapacity);
      traceState("compoundEditEnded (cancelled)");
      return;
    }
    flushCurrentBuilder();
    if (this.compoundBuilder.isEmpty()) {
      logger.warn("We ended a compound edit but the current builder has no edit recorded, so we compensate with a NoopEdit!", 
          new Exception("Just to see the stack trace"));
      // This keeps the listener from ever being given an empty compound.
      this.compoundBuilder.add(new NoopEdit(builderCapacity));
    }
    
    traceState("compoundEditEnded");
    // compoundBuilder is not reset here; it goes onto the undo stack only when
    // commitCompoundBuilder runs.
    notifyListener(compoundBuilder.build());
  }
  
  private void flushCurrentBuilder() {
    this.currentBuilder
      .tryBuild()
      .ifPresent(newEdit -> {
        this.compoundBuilder.add(newEdit);
        // The builder is replaced only when tryBuild produced an edit; an empty builder is kept as
        // it is.
        currentBuilder = new EditBuilder(builderCapacity);
    });
  }
  
  public void undo() {
    if (canUndo()) {
      logger.debug("On undo()");
      recording = false;
      traceState("before undo");
      // The native undo runs first, while recording is false, so the changes it makes do not start
      // a new recorded edit.
      undoManager.undo();
      Edit undoneEdit = undoStack.removeLast(); 
      redoStack.add(undoneEdit);
      traceState("after undo");
      recording = true;
      notifyListener(undoneEdit);
    } else if (!undoStack.isEmpty()) {
      logger.error(
          "Undo requested while {} recorded edits remain but the native undo manager cannot undo - "
              + "recorded edits are desynced from the native undo stack: {}", undoStack.size(), undoStack);
    }
  }
  
  public void redo() {
    if (canRedo()) {
      recording = false;
      traceState("Before redo");
      undoManager.redo();
      Edit redoneEdit = redoStack.removeLast();
      undoStack.add(redoneEdit);
      traceState("After redo");
      recording = true;
      notifyListener(redoneEdit);
    }
  }
  
  public boolean canUndo() {
    return undoManager.canUndo();
  }
  
  public boolean canRedo() {
    return undoManager.canRedo();
  }
  
  @Override
  public void undoableEditHappened(UndoableEditEvent e) {
    logger.debug("On undoableEditHappened {}", e);
    // Each native undoable edit closes the current compound edit and pushes it onto the undo
    // stack; one for which nothing was recorded pushes a NoopEdit, so that each native undo has
    // its recorded edit.
    if (this.compoundBuilder.isEmpty()) {
      this.compoundBuilder.add(new NoopEdit(builderCapacity));
    }
    commitCompoundBuilder();
  } 
  
  public ModelSnapshot createModelSnapshot() {
    commitCompoundBuilder();
    
    // The listener is cleared so the undos run below send no notifications.
    this.changeListener = null;
    
    ModelSnapshot modelSnapshot = new ModelSnapshot(this.redoStack);
    this.redoStack.clear();
    int undoCount = getUndoableCount();
    logger.info("Undo {} undoable edits to create the CEM model a bit earlier.", undoCount);
    // Each undo appends to redoStack, so recorded edits [A, B, C] with no limit become the redo
    // stack [C, B, A] before they are added to the snapshot.
    UndoRunner.runUndos(undoCount, this::undo);
    modelSnapshot.addEdits(this.redoStack);
    
    return modelSnapshot;
  }

  private void commitCompoundBuilder() {
    this.compoundBuilder
      .tryBuild()
      .ifPresent(newEdit -> {
        undoStack.add(newEdit);
        
        if (maxHistory >= 0) {
          if (undoStack.size() > maxHistory) {
            // Only one entry is dropped per commit, which is enough because exactly one edit is
            // added each time. For example, with maxHistory 2, a third commit removes the oldest
            // entry.
            undoStack.removeFirst();
          }
        }
        
        // Clear redo stack when the tracked action is done
        this.redoStack.clear();
        this.compoundBuilder = new EditBuilder(builderCapacity);
    });
  }
  
  private void notifyListener(Edit edit) {
    // After createModelSnapshot the listener is null, so later edits are recorded without
    // notifications.
    if (changeListener != null && edit != null) {
      changeListener.accept(edit);
    } 
  }

  private void traceState(String message) {
    logger.trace("State {}:\n\nRecorded: {} \nTo redo: {} \nCurrent: {} \nFuture: {}\n", 
        message, undoStack, redoStack, compoundBuilder, currentBuilder);
  }
}
