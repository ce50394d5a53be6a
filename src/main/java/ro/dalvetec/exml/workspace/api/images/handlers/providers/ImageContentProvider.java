package ro.dalvetec.exml.workspace.api.images.handlers.providers;

import java.io.InputStream;
import java.net.URL;

/**
 * The content of an image to render: its location and an open stream on it.
 */
public class ImageContentProvider {

  private final URL url;
  private final InputStream inputStream;

  /**
   * @param url         The image location.
   * @param inputStream An open stream on the image; the caller closes it.
   */
  public ImageContentProvider(URL url, InputStream inputStream) {
    this.url = url;
    // The stream is stored open and is not closed here. Reading it through getInputStream consumes
    // it, so only one reader can use it.
    this.inputStream = inputStream;
  }

  /**
   * @return The image location.
   */
  public URL getURL() {
    return url;
  }

  /**
   * @return The open stream on the image.
   */
  public InputStream getInputStream() {
    return inputStream;
  }
}
