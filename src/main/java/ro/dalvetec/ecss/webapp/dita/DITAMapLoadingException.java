package ro.dalvetec.ecss.webapp.dita;

/**
 * A DITA map could not be loaded.
 */
public class DITAMapLoadingException extends Exception {

  /**
   * The cause may be null, as it is when no map loader is installed.
   */
  public DITAMapLoadingException(String message, Throwable cause) {
    super(message, cause);
  }
}
