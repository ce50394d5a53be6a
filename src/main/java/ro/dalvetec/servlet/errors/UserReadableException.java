package ro.dalvetec.servlet.errors;

/**
 * An error whose message can be shown to the user as it is.
 */
public class UserReadableException extends RuntimeException {

  public UserReadableException(String message) {
    // The message is shown as it is, so it must already be text written for users.
    super(message);
  }
}
