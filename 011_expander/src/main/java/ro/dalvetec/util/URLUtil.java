package ro.dalvetec.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL helpers.
 */
public class URLUtil {

  /**
   * @param file A file.
   * @return Its file URL.
   * @throws MalformedURLException When no URL can be made.
   */
  public static URL correct(File file) throws MalformedURLException {
    return file.getAbsoluteFile().toURI().toURL();
  }
}
