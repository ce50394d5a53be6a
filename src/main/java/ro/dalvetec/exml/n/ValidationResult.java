package ro.dalvetec.exml.n;

import java.util.Collection;
import java.util.List;

/**
 * The messages of a validation, and the errors still waiting on other documents.
 */
public class ValidationResult {

  private final List messages;
  /**
   * Errors that depend on other documents; SchemaValidator always passes an empty collection.
   */
  private final Collection pendingErrors;

  public ValidationResult(List messages, Collection pendingErrors) {
    this.messages = messages;
    this.pendingErrors = pendingErrors;
  }

  public List getMessages() {
    return messages;
  }

  public Collection getPendingErrors() {
    return pendingErrors;
  }
}
