package ro.dalvetec.options;

/**
 * Thrown when an object that is not serializable is put in a serializable collection.
 */
public class InvalidPersistentObjRuntimeException extends RuntimeException {

  /**
   * Unchecked, so collection methods can throw it without declaring it.
   */
  public InvalidPersistentObjRuntimeException(String message) {
    super(message);
  }
}
