package ro.dalvetec.exml.plugin.lock;

/**
 * A document lock that could not be taken or given back.
 */
public class LockException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * A message string, separate from Throwable.getCause, which stays null here.
   */
  private final String cause;

  /**
   * @param message The message.
   * @param cause Why, in the user's words (who holds the lock).
   */
  public LockException(String message, String cause) {
    super(message);
    this.cause = cause;
  }

  public String getCauseMessage() {
    return cause;
  }

  /**
   * @param save True when saving, false when opening.
   * @return The question put to the user.
   */
  public String getOpenErrorMessage(boolean save) {
    // The message comes first, then on a new line "Save the document anyway?" or "Open the
    // document anyway?".
    return getMessage() + "\n" + (save ? "Save" : "Open") + " the document anyway?";
  }
}
