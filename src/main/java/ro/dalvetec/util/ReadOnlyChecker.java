package ro.dalvetec.util;

import java.io.File;
import java.net.URL;

/**
 * Tells read-only documents.
 */
public class ReadOnlyChecker {

  /**
   * @return True for a local file that exists and cannot be written.
   */
  public static boolean isReadOnly(URL url) {
    // Only local files that exist and cannot be written count; other protocols never do.
    if ("file".equals(url.getProtocol())) {
      File f = new File(url.getPath());
      return f.exists() && !f.canWrite();
    }
    return false;
  }
}
