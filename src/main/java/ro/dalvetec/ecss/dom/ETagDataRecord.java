package ro.dalvetec.ecss.dom;

import java.util.Optional;

/** What is known of a document's entity tag: the tag, or that none was captured. */
public class ETagDataRecord {
  public static final ETagDataRecord ETAG_DATA_NOT_CAPTURED = new ETagDataRecord(null);
  private final ETagData etag;

  public ETagDataRecord(ETagData etag) {
    this.etag = etag;
  }

  public Optional<ETagData> getEtag() {
    // A record whose tag object holds a null value counts as having no tag, the same as
    // ETAG_DATA_NOT_CAPTURED.
    return Optional.ofNullable(etag).filter(e -> e.getEtag() != null);
  }
}
