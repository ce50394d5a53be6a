package ro.dalvetec.exml.editor;

/**
 * A save that did not happen (cancelled or refused).
 */
public class SaveException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * The message is shown to the user, for example as status text.
   */
  public SaveException(String message) {
    super(message);
  }
}
