package ro.dalvetec.servlet.files;

/**
 * An upload was refused by the destination.
 */
public class UploadException extends Exception {

  public UploadException(String message) {
    super(message);
  }
}
