package ro.dalvetec.util;

/**
 * A lock could not be taken in time.
 */
public class LockTimeoutException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Checked, so callers must catch it or declare it.
   */
  public LockTimeoutException(String message) {
    super(message);
  }
}
