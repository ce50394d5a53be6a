package ro.dalvetec.exml.project.c;

import java.net.URL;

/**
 * The schema a document is validated against.
 */
public class SchemaDescriptor {

  /**
   * Set only by the constructor.
   */
  private final URL url;

  public SchemaDescriptor(URL url) {
    this.url = url;
  }

  public URL getUrl() {
    return url;
  }
}
