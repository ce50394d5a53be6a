/*
 * Saver for rooms whose save strategy groups changes from several peers into one commit made by
 * the current user. takeSnapshots syncs with the room observer to learn which peers contributed,
 * then snapshots the main document and unsaved references. It places any snapshots left in the
 * unsaved queue before these and marks everything as saved before any save runs. Saving itself is
 * inherited from ConcurrentEditorSnapshotSaver.
 */
package ro.dalvetec.servlet.save.concurrent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.webapp.ce.GroupChangesForMultiplePeersStrategy;
import ro.dalvetec.ecss.extensions.api.webapp.ce.PeerContext;
import ro.dalvetec.ecss.extensions.api.webapp.ce.RoomObserver;
import ro.dalvetec.servlet.collaboration.api.RoomExt;
import ro.dalvetec.servlet.save.DocumentSnapshot;

/**
 * Multi-user concurrent editor.
 * 
 *
 */
class MultiUserSnapshotSaver extends ConcurrentEditorSnapshotSaver {
  
  private static final Logger log = LoggerFactory.getLogger(MultiUserSnapshotSaver.class);
  
  private GroupChangesForMultiplePeersStrategy saveStrategy;
  
  private PeerContext committerPeerContext;
  
  public MultiUserSnapshotSaver(
      AuthorEditorAccess authorEditorAccess, 
      RoomExt room,
      GroupChangesForMultiplePeersStrategy saveStrategy, 
      UnsavedSnapshotsQueue unsavedSnapshotsQueue) {
    super(room, unsavedSnapshotsQueue, authorEditorAccess);
    this.saveStrategy = saveStrategy;
    // The committer is looked up from the peer-id attribute of the editing context; the cast
    // requires that attribute to be an Integer.
    Integer committerPeerId = (Integer) authorEditorAccess.getEditingContext().getAttribute("peer-id");
    this.committerPeerContext = room.getPeerContext(committerPeerId);
  }
  
  /**
   * Takes the committer directly instead of reading it from the editing context.
   */
  public MultiUserSnapshotSaver(
      AuthorEditorAccess authorEditorAccess,
      RoomExt room,
      GroupChangesForMultiplePeersStrategy saveStrategy,
      UnsavedSnapshotsQueue unsavedSnapshotsQueue,
      PeerContext committerPeerContext) {
    super(room, unsavedSnapshotsQueue, authorEditorAccess);
    this.saveStrategy = saveStrategy;
    this.committerPeerContext = committerPeerContext;
  }
  
  @Override
  public List<DocumentSnapshot> takeSnapshots(AuthorAccess authorAccess) throws IOException {
    AuthorEditorAccess authorEditorAccess = authorAccess.getEditorAccess();
    try {
      List<PeerContext> authorsPeerContext = new ArrayList<>();
      RoomObserver observer = room.getObserver();
      
      // get a sync
      observer.sync(peerId -> {
        authorsPeerContext.add(room.getPeerContext(peerId));
      });
      
      List<DocumentSnapshot> newSnapshots = new ArrayList<>();
      // With no contributing peers, no new snapshots are taken and only queued snapshots are
      // returned.
      if (!authorsPeerContext.isEmpty()) {
        MultiUserSnapshotFactory snapshotFactory = new MultiUserSnapshotFactory(
            committerPeerContext, authorsPeerContext, saveStrategy, observer, authorEditorAccess.getEditorLocation());
        // snapshot main document
        newSnapshots.add(snapshotFactory.takeMainDocumentSnapshot());
        // snapshot references
        newSnapshots.addAll(snapshotFactory.takeReferencesSnapshots());
      }
      // Queued snapshots from earlier failed saves are taken here and placed before the new ones.
      Queue<DocumentSnapshot> unsavedSnapshots = unsavedSnapshotsQueue.getAndRemoveUnsavedSnapshots();
      
      List<DocumentSnapshot> toReturn = mergeSnapshots(
          committerPeerContext,
          unsavedSnapshots,
          newSnapshots);
      // Marking happens here, before any save of these snapshots is attempted.
      markAsSaved(toReturn, authorEditorAccess, observer.getUnsavedContentReferenceManager());
      
      return toReturn;
    } catch (IOException | RuntimeException e) {
      log.warn(e.toString(), e);
      // if something goes wrong, close the room
      room.close();
      throw e;
    }
  }
  
  @Override
  public DocumentSnapshot takeMainDocumentSnapshot(AuthorAccess authorAccess) throws IOException {
    AuthorEditorAccess authorEditorAccess = authorAccess.getEditorAccess();
    
    RoomObserver observer = room.getObserver();
    
    // Only the committer is listed as author. No sync is done, references are skipped and the
    // unsaved queue is left untouched.
    MultiUserSnapshotFactory snapshotFactory = new MultiUserSnapshotFactory(
        committerPeerContext, 
        Arrays.asList(committerPeerContext),
        saveStrategy, 
        observer, 
        authorEditorAccess.getEditorLocation());
    return snapshotFactory.takeMainDocumentSnapshot();
  }
  
  
  /**
   * Example: queue [A] and new [M, R] give [A', M, R], where A' is A rebuilt for the current
   * committer if it is a MultiUserSnapshot. Other snapshot types are kept unchanged.
   */
  private List<DocumentSnapshot> mergeSnapshots(
      PeerContext committerPeerContext,
      Queue<DocumentSnapshot> unsavedSnapshots, 
      List<DocumentSnapshot> newSnapshots) {
    List<DocumentSnapshot> toReturn = new ArrayList<>();
    
    // recreate the unsaved snapshots considering the current committer
    for (DocumentSnapshot unsavedSnapshot : unsavedSnapshots) {
      if (unsavedSnapshot instanceof MultiUserSnapshot) {
        toReturn.add(new MultiUserSnapshot(
            (MultiUserSnapshot)unsavedSnapshot, committerPeerContext));
      } else {
        toReturn.add(unsavedSnapshot);
      }
    }
    
    toReturn.addAll(newSnapshots);
    
    return toReturn;
  }
}
