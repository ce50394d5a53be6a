/*
 * Saves snapshots for documents edited in a collaboration room, on top of the helpers in
 * EditorSnapshotSaver. When a save needs user action, the failing snapshot and every one after it
 * go to the UnsavedSnapshotsQueue. Other I/O failures close the room once, and the loop goes on.
 * In a save-as, references are written immediately or queued depending on whether this user may
 * save them, a flag fixed at construction.
 */
package ro.dalvetec.servlet.save.concurrent;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.dom.ETagData;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.UserActionRequiredException;
import ro.dalvetec.servlet.collaboration.api.RoomExt;
import ro.dalvetec.servlet.save.DocumentSnapshot;
import ro.dalvetec.servlet.save.DocumentSnapshotSaveResult;
import ro.dalvetec.servlet.save.EditorSnapshotSaver;

/**
 * Concurrent editor.
 * 
 *
 */
public abstract class ConcurrentEditorSnapshotSaver extends EditorSnapshotSaver {
  
  private static final Logger log = LoggerFactory.getLogger(ConcurrentEditorSnapshotSaver.class);
  
  protected final RoomExt room;
  
  protected final UnsavedSnapshotsQueue unsavedSnapshotsQueue; 
  
  private boolean canSaveReference;
  
  public ConcurrentEditorSnapshotSaver(RoomExt room,
      UnsavedSnapshotsQueue unsavedSnapshotsQueue,
      AuthorEditorAccess authorEditorAccess) {
    this.room = room;
    this.unsavedSnapshotsQueue = unsavedSnapshotsQueue;
    // Computed once from the editing context passed to the constructor and never recomputed.
    canSaveReference = canSaveReference(authorEditorAccess.getEditingContext());
  }
  
  /**
   * Returns one result per attempted snapshot, in input order. Example with three snapshots where
   * the second needs user action: results hold two entries, the second carrying the exception.
   * Snapshots two and three are queued, and the third is never attempted.
   */
  @Override
  public List<DocumentSnapshotSaveResult> saveSnapshots(
      List<DocumentSnapshot> snapshots, boolean isAutosave) {
    List<DocumentSnapshotSaveResult> results = new ArrayList<>(snapshots.size());
    
    boolean roomIsClosed = false;
    for (int i = 0; i < snapshots.size(); i++) {
      DocumentSnapshot snapshot = snapshots.get(i);
      try {
        ETagData newEtag = saveSnapshotInternal(isAutosave, snapshot, Collections.emptyMap());
        results.add(new DocumentSnapshotSaveResult(snapshot, Optional.of(newEtag), Optional.empty()));
      } catch (UserActionRequiredException e) {
        log.debug(e.toString(), e);
        // user action required
        results.add(new DocumentSnapshotSaveResult(snapshot, Optional.empty(), Optional.of(e)));
        unsavedSnapshotsQueue.storeUnsavedSnapshots(snapshots.subList(i, snapshots.size()));
        break;
      } catch (IOException e) {
        log.warn(e.toString(), e);
        results.add(new DocumentSnapshotSaveResult(snapshot, Optional.empty(), Optional.of(e)));
        // The flag keeps the room from being closed more than once when several snapshots fail.
        if (!roomIsClosed) {
          room.close();
          roomIsClosed = true;
        }
      }
    }
    
    return results;
  }
  
  /**
   * Writes the main document to saveAsUrl and each reference to its own URL, or queues it. A
   * user-action failure queues the remaining snapshots and is rethrown; other IOExceptions are
   * logged and never reach the caller.
   */
  @Override
  public void saveAsFromSnapshots(List<DocumentSnapshot> snapshots, URL saveAsUrl) throws IOException {
    boolean roomIsClosed = false;
    for (int i = 0; i < snapshots.size(); i++) {
      try {
        DocumentSnapshot snapshot = snapshots.get(i);
        if (snapshot.isReference()) {
          saveAsReference(snapshot);
        } else {
          saveAsInternal(snapshot.getInputStream(), saveAsUrl);
        }
      } catch (UserActionRequiredException e) {
        log.debug(e.toString(), e);
        // user action required
        unsavedSnapshotsQueue.storeUnsavedSnapshots(snapshots.subList(i, snapshots.size()));
        throw e;
      } catch (IOException e) {
        log.warn(e.toString(), e);
        
        if (!roomIsClosed) {
          room.close();
          roomIsClosed = true;
        }
      }
    }
  }
  
  /**
   * If the current user can save a reference (is creator or is not working in shared mode) saves it immediately,
   * otherwise queues it (as unsaved)
   * 
   * @param snapshot
   * @throws IOException
   */
  private void saveAsReference(DocumentSnapshot snapshot) throws IOException {
    if (canSaveReference) {
      saveSnapshotInternal(false, snapshot, Collections.emptyMap());
    } else {
      unsavedSnapshotsQueue.storeUnsavedSnapshot(snapshot);
    }
  }
  
  /**
   * Check if the current user is creator or is not working in shared mode
   * 
   * @param editingContext
   * @return true if the current user can save references immediately
   */
  private boolean canSaveReference(EditingSessionContext editingContext) {
    // Example: in a shared session where this user is not the creator, the result is false, so
    // references are queued instead of written.
    if (!RoomExt.isSharedSession(editingContext) || RoomExt.isCreator(editingContext)) {
      return true;
    } 
    
    return false;
  }
}
