package ro.dalvetec.exml.editor;

/**
 * How a validation runs.
 */
public interface ValidationOptions {

  /** @return 0 for automatic, 1 for a validation the user asked for. */
  int getMode();

  /** @return Whether info messages go to their own view. */
  boolean shouldSplit();
}
