/*
 * Serves URLs whose host part carries the content itself as URL-safe Base64. Nothing is read from
 * a network or file: each connection decodes the host on connect and returns the bytes from
 * memory.
 */
package ro.dalvetec.servlet.plugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Base64;

/**
 * Stream handler for embedded/attached Base64 blob URLs.
 *
 */
public class AttachBase64URLStreamHandler extends URLStreamHandler {

  @Override
  protected URLConnection openConnection(URL url) throws IOException {
    return new AttachBase64URLConnection(url);
  }

  /**
   * Connection which decodes the Base64 content directly from an URL.
   */
  private static final class AttachBase64URLConnection extends URLConnection {

    private byte[] data;

    /**
     * Constructor.
     *
     * @param url The URL that we must handle.
     */
    protected AttachBase64URLConnection(URL url) {
      super(url);
    }

    @Override
    public void connect() throws IOException {
      // Decoding happens once per connection, and getInputStream calls connect first.
      if (connected) {
        return;
      }

      String base64Part = url.getHost();
      if (base64Part == null) {
        throw new MalformedURLException("Invalid attach-base64 URL: " + url.toExternalForm());
      }

      try {
        // Uses the URL-safe alphabet, with '-' and '_'; bad input is rethrown as IOException.
        data = Base64.getUrlDecoder().decode(base64Part);
      } catch (IllegalArgumentException e) {
        throw new IOException("Malformed Base64 in attach-base64 URL.", e);
      }

      // Set only after decoding succeeds, so a failed connect can be tried again.
      connected = true;
    }

    @Override
    public InputStream getInputStream() throws IOException {
      connect();
      return new ByteArrayInputStream(data);
    }
  }
}
