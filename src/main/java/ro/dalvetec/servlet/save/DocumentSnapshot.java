package ro.dalvetec.servlet.save;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * The content of a document (or of a document it references) taken at one moment, to be saved.
 */
public abstract class DocumentSnapshot {

  /**
   * Every getInputStream call returns this same stored instance, and nothing here copies or
   * rewinds it between reads.
   */
  private final InputStream inputStream;
  private final URL url;
  private final boolean reference;

  /**
   * isReference separates a referenced document from the main one; the savers branch on it.
   */
  protected DocumentSnapshot(InputStream inputStream, URL documentUrl, boolean isReference) {
    this.inputStream = inputStream;
    this.url = documentUrl;
    this.reference = isReference;
  }

  /**
   * @return A connection to the place the snapshot is saved to.
   */
  public abstract URLConnection openConnection() throws IOException;

  public URL getUrl() {
    return url;
  }

  public InputStream getInputStream() throws IOException {
    return inputStream;
  }

  public boolean isReference() {
    return reference;
  }
}
