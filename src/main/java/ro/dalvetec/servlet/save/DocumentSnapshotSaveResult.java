/*
 * Pairs one document snapshot with the outcome of saving it: the new ETag data on success, or the
 * IOException that stopped the save. ConcurrentEditorSnapshotSaver always fills exactly one of the
 * two.
 */
package ro.dalvetec.servlet.save;

import java.io.IOException;
import java.util.Optional;

import ro.dalvetec.ecss.dom.ETagData;

public class DocumentSnapshotSaveResult {
  public DocumentSnapshot snapshot;
  public Optional<ETagData> newEtagData;
  public Optional<IOException> saveException;
  
  public DocumentSnapshotSaveResult(DocumentSnapshot snapshot, Optional<ETagData> newEtagData,
      Optional<IOException> saveException) {
    this.snapshot = snapshot;
    this.newEtagData = newEtagData;
    this.saveException = saveException;
  }
  
  public DocumentSnapshot getSnapshot() {
    return snapshot;
  }
  
  public Optional<ETagData> getNewEtagData() {
    return newEtagData;
  }
  
  public Optional<IOException> getSaveException() {
    return saveException;
  }

}
