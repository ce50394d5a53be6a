package ro.dalvetec.servlet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispose ids let a client close a document from a page that is being unloaded, without its
 * session. Each dispose id names one document (and its parent document, if any).
 */
public class DisposeIdsManager {

  private final Map<String, String> docIdByDisposeId = new ConcurrentHashMap<>();
  private final Map<String, String> parentByDocId = new ConcurrentHashMap<>();

  /**
   * @param disposeId The dispose id chosen by the client.
   * @param docId The document id.
   * @param parentDocId The parent document id, or <code>null</code>.
   * @throws DisposeIdRegisterException If the dispose id is already in use.
   */
  public void register(String disposeId, String docId, String parentDocId) throws DisposeIdRegisterException {
    // putIfAbsent makes the check and the insert one atomic step, so two concurrent registrations
    // of one id never both succeed. The first document id is kept.
    if (docIdByDisposeId.putIfAbsent(disposeId, docId) != null) {
      throw new DisposeIdRegisterException("Dispose id already in use: " + disposeId);
    }
    if (parentDocId != null) {
      parentByDocId.put(docId, parentDocId);
    }
  }

  /**
   * @param disposeId A dispose id.
   * @return The id of the document to dispose, or <code>null</code> if the dispose id is unknown
   * or was used already.
   */
  public String markAsDisposed(String disposeId) {
    // Removing the entry makes each dispose id usable only once. A second call with the same id
    // returns null.
    String docId = docIdByDisposeId.remove(disposeId);
    if (docId != null) {
      parentByDocId.remove(docId);
    }
    return docId;
  }

  /**
   * Forgets the dispose id of a document.
   *
   * @param docId The document id.
   */
  public void remove(String docId) {
    // Only the first dispose id that maps to this document is removed, if several map to it.
    docIdByDisposeId.values().remove(docId);
    parentByDocId.remove(docId);
  }
}
