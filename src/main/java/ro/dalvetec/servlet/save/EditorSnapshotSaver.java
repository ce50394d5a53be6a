/*
 * Base for savers that turn open documents into in-memory snapshots and later write them back over
 * URL connections. Subclasses implement the snapshot and save operations using the static helpers.
 * saveSnapshotInternal writes a snapshot to its own URL and returns the resulting ETag data, and
 * saveAsInternal writes a stream to a chosen URL. markAsSaved clears the dirty state for snapshots
 * already taken. Both writers tag the request with X-Requested-With and a save-type property
 * before streaming the body.
 */
package ro.dalvetec.servlet.save;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.dom.ETagData;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.UnsavedContentReferenceManager;

/**
 * Snapshot saver
 * 
 *
 */
public abstract class EditorSnapshotSaver {
  
  private static final Logger log = LoggerFactory.getLogger(EditorSnapshotSaver.class);
  
  /**
   * Take a snapshot of all documents ready to save (main and references)
   * 
   * @param authorAccess
   * @return list of snapshots
   * @throws IOException the IOException
   */
  public abstract List<DocumentSnapshot> takeSnapshots(AuthorAccess authorAccess) throws IOException ;
  
  /**
   * Take a snapshot of the main document
   * @param authorAccess
   * @return the snapshot
   * @throws IOException
   */
  public abstract DocumentSnapshot takeMainDocumentSnapshot(AuthorAccess authorAccess) throws IOException;
  
  /**
   * Save a list of previously taken snapshots
   * 
   * @param snapshots
   * @param isAutosave
   * @return the result of the save
   */
  public abstract List<DocumentSnapshotSaveResult> saveSnapshots(List<DocumentSnapshot> snapshots, boolean isAutosave);
  
  /**
   * Save a list of previously taken snapshots as
   * @param snapshots
   * @param saveAsUrl
   * @throws IOException
   */
  public abstract void saveAsFromSnapshots(
      List<DocumentSnapshot> snapshots, URL saveAsUrl) throws IOException;
  
  /**
   * Writes the whole stream as the body of a connection to saveAsUrl, marked as a save_as request.
   * Failures while opening or copying propagate as IOException.
   */
  protected static void saveAsInternal(
      InputStream inputStream,
      URL saveAsUrl) throws IOException {
    URLConnection connection = saveAsUrl.openConnection();
    connection.setDoOutput(true);
    connection.setRequestProperty("oxygen_save_type",  "save_as");
    connection.setRequestProperty("X-Requested-With", "wa");
    log.atDebug().addArgument(() -> saveAsUrl).addArgument(() -> connection.getRequestProperties()).log("saving sa {} {}");
    try (OutputStream outputStream = URLUtil.openOutputStream(connection)) {
      IOUtils.copy(inputStream, outputStream);
    }
    log.debug("saved as {}", saveAsUrl);
  }
  
  /**
   * Writes one snapshot back to the URL it was opened from and returns the ETag data read from the
   * connection afterwards.
   */
  protected static ETagData saveSnapshotInternal(
      boolean isAutosave,
      DocumentSnapshot snapshot,
      Map<String, String> additionalHeaders) throws IOException {
    URLConnection connection = snapshot.openConnection();
    connection.setDoOutput(true);
    // Manual saves send no save-type property; only autosaves are marked save_auto.
    if (isAutosave) {
      connection.setRequestProperty("oxygen_save_type",  "save_auto");
    }
    connection.setRequestProperty("X-Requested-With", "wa");
    
    // These are applied after the fixed headers, so an entry with the same key replaces
    // X-Requested-With or the save type.
    for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
      connection.setRequestProperty(entry.getKey(), entry.getValue());
    }
    log.atDebug().addArgument(() -> snapshot.getUrl()).addArgument(() -> connection.getRequestProperties()).log("saving {} {}");
    
    try (InputStream inputStream = snapshot.getInputStream();
         OutputStream outputStream = URLUtil.openOutputStream(connection)) {
      IOUtils.copy(inputStream, outputStream);
    }
    
    // Built only after the try block has closed the output stream, so the body has been fully
    // written when the connection is queried.
    ETagData etag = new ETagData(connection);
    log.atDebug().addArgument(() -> snapshot.getUrl()).addArgument(() -> etag).log("saved {}, got etag {}");
    
    return etag;
  }
  
  /**
   * References are marked as saved by URL in the reference manager, while each non-reference
   * snapshot clears the editor's modified flag.
   */
  protected void markAsSaved(List<DocumentSnapshot> snapshots,
      AuthorEditorAccess authorEditorAccess,
      UnsavedContentReferenceManager unsavedContentReferenceManager) {
    for (DocumentSnapshot snapshot : snapshots) {
      if (snapshot.isReference()) {
        unsavedContentReferenceManager.markReferenceAsSaved(snapshot.getUrl());
      } else {
        authorEditorAccess.setModified(false);
      }
    }
  }
}
