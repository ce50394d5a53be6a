/*
 * Builds multi-user snapshots for a collaboration room: the main document from the room observer's
 * current content, and references from the observer's unsaved reference manager. Every snapshot it
 * creates carries the same committer, author list and save strategy given at construction.
 */
package ro.dalvetec.servlet.save.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import ro.dalvetec.basic.io.QuietClosable;
import ro.dalvetec.ecss.extensions.api.webapp.ce.GroupChangesForMultiplePeersStrategy;
import ro.dalvetec.ecss.extensions.api.webapp.ce.PeerContext;
import ro.dalvetec.ecss.extensions.api.webapp.ce.RoomObserver;
import ro.dalvetec.servlet.save.DocumentSnapshot;
import ro.dalvetec.servlet.save.SnapshotFactory;

/**
 * Multi-user snapshot factory.
 * 
 */
class MultiUserSnapshotFactory extends SnapshotFactory {
  private PeerContext committerPeerContext;
  
  /**
   * Peers whose changes the snapshots cover. MultiUserSnapshotSaver fills this list from a sync,
   * or uses only the committer for a main-document snapshot.
   */
  private List<PeerContext> authorsPeerContext;
  
  private GroupChangesForMultiplePeersStrategy saveStrategy;
  
  private URL mainDocumentUrl;
  
  private RoomObserver roomObserver;
  
  public MultiUserSnapshotFactory(
      PeerContext committerPeerContext, 
      List<PeerContext> authorsPeerContext, 
      GroupChangesForMultiplePeersStrategy saveStrategy,
      RoomObserver roomObserver,
      URL mainDocumentUrl) {
    this.committerPeerContext = committerPeerContext;
    this.authorsPeerContext = authorsPeerContext;
    this.saveStrategy = saveStrategy;
    this.roomObserver = roomObserver;
    this.mainDocumentUrl = mainDocumentUrl;
  }

  @Override
  public DocumentSnapshot buildSnapshot(
      InputStream inputStream, 
      URL documentUrl, 
      boolean isReference) {
    return new MultiUserSnapshot(inputStream, documentUrl, isReference, committerPeerContext, authorsPeerContext, saveStrategy);
  }
  
  @Override
  public DocumentSnapshot takeMainDocumentSnapshot() throws IOException {
    // The observer stream is buffered into memory before the snapshot is built, so the snapshot
    // does not depend on the stream once it is closed here.
    try (InputStream stream = QuietClosable.from(roomObserver.createInputStream())) {
      return buildSnapshot(copyInputStream(stream), mainDocumentUrl, false);
    }
  }
  
  @Override
  public List<DocumentSnapshot> takeReferencesSnapshots() {
    return takeReferencesSnapshots(roomObserver.getUnsavedContentReferenceManager());
  }
}
