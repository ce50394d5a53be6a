package ro.dalvetec.servlet.data;

import java.net.URL;
import java.util.List;

import ro.dalvetec.servlet.patches.DocumentUpdate;

/**
 * Used in case the server sends a patch. Contains the patch.
 */
public class SaveReportWithUpdate extends SaveReport {

  private DocumentUpdate documentUpdate;

  /**
   * Constructor
   *
   * @param savedReferenceUrls An array containing all the references that got saved together with main document.
   * @param isAutosave         Tells whether this is an autosave or not.
   * @param documentUpdate     Optional patch from the server.
   */
  public SaveReportWithUpdate(List<URL> savedReferenceUrls, boolean isAutosave, DocumentUpdate documentUpdate) {
    super(savedReferenceUrls, isAutosave);
    // Stored as given with no check; null means the server sent no patch, and getDocumentUpdate
    // then returns null to callers.
    this.documentUpdate = documentUpdate;
  }

  /**
   * @return Returns the optional patch of the document. Can be null.
   */
  public DocumentUpdate getDocumentUpdate() {
    return documentUpdate;
  }

}
