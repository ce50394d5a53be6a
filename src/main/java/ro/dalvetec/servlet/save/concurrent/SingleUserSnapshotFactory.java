/*
 * Builds single-user snapshots for a collaboration room, reading the main document from the room
 * observer and references from its unsaved reference manager. Each snapshot carries the one author
 * peer context and save strategy given at construction.
 */
package ro.dalvetec.servlet.save.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import ro.dalvetec.basic.io.QuietClosable;
import ro.dalvetec.ecss.extensions.api.webapp.ce.GroupChangesForSinglePeerStrategy;
import ro.dalvetec.ecss.extensions.api.webapp.ce.PeerContext;
import ro.dalvetec.ecss.extensions.api.webapp.ce.RoomObserver;
import ro.dalvetec.servlet.save.DocumentSnapshot;
import ro.dalvetec.servlet.save.SnapshotFactory;

/**
 * Single-user snapshot factory.
 * 
 */
class SingleUserSnapshotFactory extends SnapshotFactory {
  private PeerContext authorPeerContext;
  
  private GroupChangesForSinglePeerStrategy saveStrategy;
  
  private URL mainDocumentUrl;
  
  private RoomObserver roomObserver;
  
  public SingleUserSnapshotFactory(
      PeerContext authorPeerContext, 
      GroupChangesForSinglePeerStrategy saveStrategy,
      RoomObserver roomObserver,
      URL mainDocumentUrl) {
    this.authorPeerContext = authorPeerContext;
    this.saveStrategy = saveStrategy;
    this.roomObserver = roomObserver;
    this.mainDocumentUrl = mainDocumentUrl;
  }
  
  @Override
  public DocumentSnapshot buildSnapshot(
      InputStream inputStream, 
      URL documentUrl, 
      boolean isReference) {
    // Unlike the multi-user factory there is no separate committer; the author context is the only
    // peer recorded.
    return new SingleUserSnapshot(inputStream, documentUrl, isReference, authorPeerContext, saveStrategy);
  }
  
  @Override
  public DocumentSnapshot takeMainDocumentSnapshot() throws IOException {
    // Buffers the observer's content into memory so the snapshot stays readable after this stream
    // is closed.
    try (InputStream stream = QuietClosable.from(roomObserver.createInputStream())) {
      return buildSnapshot(copyInputStream(stream), mainDocumentUrl, false);
    }
  }

  @Override
  public List<DocumentSnapshot> takeReferencesSnapshots() {
    // The inherited method collects failed references and passes them to RESTUtil together.
    return takeReferencesSnapshots(roomObserver.getUnsavedContentReferenceManager());
  }
}
