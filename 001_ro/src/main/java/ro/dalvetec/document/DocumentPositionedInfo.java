package ro.dalvetec.document;

/**
 * A message about a document, with its severity.
 */
public class DocumentPositionedInfo {
  private final int severity;
  private String message;

  /**
   * @param severity 0 info, 1 warning, 2 error, 3 fatal.
   * @param message The message.
   */
  public DocumentPositionedInfo(int severity, String message) {
    this.severity = severity;
    this.message = message;
  }

  public int getSeverity() {
    return severity;
  }

  public String getMessage() {
    return message;
  }
}
