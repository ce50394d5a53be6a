package ro.dalvetec.ecss.dom;

import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the entity tag of each document (main one and references) opened in an editor. */
public class AuthorEtagManager {
  /**
   * Records are keyed by the URL's external form, so two URL objects with the same text share one
   * record. The map can be used from several threads.
   */
  private final Map<String, ETagDataRecord> records = new ConcurrentHashMap<>();
  private final boolean sendingEtagOnSave;

  public AuthorEtagManager(boolean sendingEtagOnSave) {
    this.sendingEtagOnSave = sendingEtagOnSave;
  }

  public Optional<ETagDataRecord> getEtagDataRecord(URL url) {
    return Optional.ofNullable(records.get(url.toExternalForm()));
  }

  public void setEtagDataRecord(URL url, ETagDataRecord record) {
    records.put(url.toExternalForm(), record);
  }

  public boolean isSendingEtagOnSave() {
    return sendingEtagOnSave;
  }

  /** The request headers that make a save conditional on the document being unchanged on the server. */
  public static Map<String, String> buildHeadersWithEtagForSave(ETagDataRecord record, URL url) {
    Optional<ETagData> etag = record.getEtag();
    // A record without a usable tag sends no header, so the save is not conditional.
    return etag.isPresent() ? Collections.singletonMap("If-Match", etag.get().getEtag()) : Collections.emptyMap();
  }
}
