package ro.dalvetec.servlet;

/**
 * A dispose id could not be registered because it is already in use.
 */
public class DisposeIdRegisterException extends Exception {

  /**
   * Thrown by DisposeIdsManager.register when the dispose id is already mapped.
   */
  public DisposeIdRegisterException(String message) {
    super(message);
  }
}
