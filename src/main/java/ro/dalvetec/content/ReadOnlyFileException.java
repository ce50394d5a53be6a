package ro.dalvetec.content;

import java.io.IOException;

/**
 * A read-only document cannot be written.
 */
public class ReadOnlyFileException extends IOException {

  private static final long serialVersionUID = 1L;

  public ReadOnlyFileException(String message) {
    super(message);
  }
}
