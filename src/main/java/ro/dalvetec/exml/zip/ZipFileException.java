package ro.dalvetec.exml.zip;

import java.io.IOException;

/**
 * A document inside a ZIP archive that cannot be written.
 */
public class ZipFileException extends IOException {

  private static final long serialVersionUID = 1L;

  /**
   * Being an IOException, it is caught by callers that handle I/O failures in general.
   */
  public ZipFileException(String message) {
    super(message);
  }
}
