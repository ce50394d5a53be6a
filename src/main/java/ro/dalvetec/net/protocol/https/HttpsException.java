package ro.dalvetec.net.protocol.https;

import java.io.IOException;
import java.net.URL;

/**
 * A secure connection could not be made.
 */
public class HttpsException extends IOException {

  private final URL url;

  public HttpsException(URL url, Throwable cause) {
    // The message is taken from the cause, so a null cause throws NullPointerException.
    super(cause.getMessage(), cause);
    this.url = url;
  }

  public URL getUrl() {
    return url;
  }
}
