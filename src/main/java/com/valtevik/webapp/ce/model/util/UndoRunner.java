package com.valtevik.webapp.ce.model.util;

/** Runs an undo step a number of times. */
public final class UndoRunner {
  private UndoRunner() {
  }

  public static void runUndos(int count, Runnable undo) {
    // A count of zero or less runs nothing.
    for (int i = 0; i < count; i++) {
      undo.run();
    }
  }
}
