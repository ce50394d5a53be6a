package ro.dalvetec.exml.editor.validate;

import java.util.List;

/**
 * The end of a validation, with its pending errors.
 */
public class ValidationEvent {

  private final List pendingErrors;

  /**
   * The list is kept as given, so later changes to it show through getPendingErrors.
   */
  public ValidationEvent(List pendingErrors) {
    this.pendingErrors = pendingErrors;
  }

  public List getPendingErrors() {
    return pendingErrors;
  }
}
