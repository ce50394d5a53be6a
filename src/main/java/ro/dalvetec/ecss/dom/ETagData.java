package ro.dalvetec.ecss.dom;

import java.net.URLConnection;
import java.util.Objects;

/** The entity tag a server sent for a document (read from the ETag header of a connection). */
public class ETagData {
  private final String etag;

  public ETagData(URLConnection connection) {
    // getHeaderField returns null when the header is absent, and ETagDataRecord treats a null tag
    // as no tag.
    this(connection.getHeaderField("ETag"));
  }

  public ETagData(String etag) {
    this.etag = etag;
  }

  public String getEtag() {
    return etag;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ETagData && Objects.equals(etag, ((ETagData) o).etag);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(etag);
  }

  @Override
  public String toString() {
    // A missing tag prints as "null".
    return String.valueOf(etag);
  }
}
