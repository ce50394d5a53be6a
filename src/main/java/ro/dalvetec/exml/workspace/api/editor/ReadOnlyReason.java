package ro.dalvetec.exml.workspace.api.editor;

/**
 * Why a document cannot be edited: a message for the user and a code for the client.
 */
public class ReadOnlyReason {

  private final String message;
  private final String code;

  /**
   * Both values are stored as given, with no null check, and never change.
   */
  public ReadOnlyReason(String message, String code) {
    this.message = message;
    this.code = code;
  }

  public String getMessage() {
    return message;
  }

  public String getCode() {
    return code;
  }
}
