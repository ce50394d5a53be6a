/*
 * Base for factories that capture document content into snapshots, with subclasses choosing the
 * concrete snapshot type through buildSnapshot. copyInputStream buffers content fully in memory,
 * so a snapshot stays readable after its source stream is closed. takeReferencesSnapshots builds
 * one reference snapshot for each unsaved reference.
 */
package ro.dalvetec.servlet.save;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.access.UnsavedContentReferenceManager;
import ro.dalvetec.servlet.errors.RestResponseException;
import ro.dalvetec.servlet.util.RESTUtil;

/**
 * Snapshot factory.
 * 
 */
public abstract class SnapshotFactory {
  
  private static final Logger log = LoggerFactory.getLogger(SnapshotFactory.class);
  
  /**
   * Build a new snapshot
   * 
   * @param inputStream
   * @param documentUrl
   * @param isReference
   * @return the new snapshot
   */
  protected abstract DocumentSnapshot buildSnapshot(
      InputStream inputStream,
      URL documentUrl,
      boolean isReference);
  
  public abstract DocumentSnapshot takeMainDocumentSnapshot() throws IOException ;
  
  public abstract List<DocumentSnapshot> takeReferencesSnapshots();
  
  /**
   * Tries every unsaved reference even after a failure, collecting each IOException keyed by the
   * reference URL string so all failures are handed to RESTUtil together. A null manager yields an
   * empty list.
   */
  protected List<DocumentSnapshot> takeReferencesSnapshots(
      UnsavedContentReferenceManager unsavedContentReferenceManager) throws RestResponseException {
    List<DocumentSnapshot> toReturn = new ArrayList<>();
    Map<String, IOException> refUrlToExceptionMap = new HashMap<>();
    if (unsavedContentReferenceManager != null) {
      List<URL> modifiedReferences = unsavedContentReferenceManager.getUnsavedReferencesList();
      for (URL referenceUrl : modifiedReferences) {
        try (InputStream refInputStream = unsavedContentReferenceManager
            .getUnsavedReferenceInputStream(referenceUrl)) {
          // The content is copied here because the try-with-resources closes the reference stream
          // at the end of this iteration.
          InputStream refInputStreamSnapshot = copyInputStream(refInputStream);
          toReturn.add(buildSnapshot(refInputStreamSnapshot, referenceUrl, true));
        } catch (IOException e) {
          log.warn(e.toString(), e);
          refUrlToExceptionMap.put(referenceUrl.toString(), e);
        }
      }
    }
    
    if (!refUrlToExceptionMap.isEmpty()) {
      RESTUtil.throwRestResponseForUnsavedReferences(refUrlToExceptionMap);
    }
    
    return toReturn;
  }
  
  /**
   * Reads the stream to its end into a byte array and returns a new stream over those bytes. Empty
   * input only logs a warning and still yields an empty stream.
   */
  public static InputStream copyInputStream(InputStream inputStream) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    IOUtils.copy(inputStream, baos);
    if (baos.size() == 0) {
      log.warn("Saving an empty file.");
    }
    return new ByteArrayInputStream(baos.toByteArray());
  }
}
