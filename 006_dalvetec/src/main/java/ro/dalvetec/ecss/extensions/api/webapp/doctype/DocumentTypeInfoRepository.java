package ro.dalvetec.ecss.extensions.api.webapp.doctype;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The document types loaded by the application, by id.
 */
public class DocumentTypeInfoRepository {

  private static final DocumentTypeInfoRepository INSTANCE = new DocumentTypeInfoRepository();

  private final Map<String, DocumentTypeInfo> documentTypes = new ConcurrentHashMap<>();

  private DocumentTypeInfoRepository() {
  }

  public static DocumentTypeInfoRepository getInstance() {
    return INSTANCE;
  }

  /**
   * @return The document type, or <code>null</code> if none has that id.
   */
  public DocumentTypeInfo getDocumentTypeInfo(String documentTypeId) {
    return documentTypes.get(documentTypeId);
  }

  /**
   * Called when a document type is loaded.
   */
  public void addDocumentTypeInfo(String documentTypeId, DocumentTypeInfo info) {
    documentTypes.put(documentTypeId, info);
  }
}
