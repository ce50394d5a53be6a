/*
 * Chooses the concrete concurrent saver from the runtime type of the room's save strategy, taking
 * the room and its unsaved-snapshot queue from a RoomBundle.
 */
package ro.dalvetec.servlet.save.concurrent;

import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.webapp.ce.GroupChangesForMultiplePeersStrategy;
import ro.dalvetec.ecss.extensions.api.webapp.ce.GroupChangesForSinglePeerStrategy;
import ro.dalvetec.ecss.extensions.api.webapp.ce.SaveStrategy;
import ro.dalvetec.servlet.collaboration.RoomBundle;
import ro.dalvetec.servlet.collaboration.api.RoomExt;

/**
 * Concurrent editor factory.
 * 
 * 
 */
public class ConcurrentEditorSnapshotSaverFactory {

  private ConcurrentEditorSnapshotSaverFactory() {

  }

  /**
   * Unpacks the bundle so the same room and queue reach both the strategy lookup and the saver.
   */
  public static ConcurrentEditorSnapshotSaver build(AuthorEditorAccess authorEditorAccess, RoomBundle roomBundle) {
    return build(authorEditorAccess, roomBundle.getRoom(), roomBundle.getUnsavedSnapshotsQueue());
  }

  private static ConcurrentEditorSnapshotSaver build(
      AuthorEditorAccess authorEditorAccess,
      RoomExt room,
      UnsavedSnapshotsQueue unsavedSnapshotsQueue) {
    ConcurrentEditorSnapshotSaver toReturn;

    // A single-peer strategy yields SingleUserSnapshotSaver and a multiple-peer strategy yields
    // MultiUserSnapshotSaver; the single-peer check runs first.
    SaveStrategy saveStrategy = room.getSaveStrategy();
    if (saveStrategy instanceof GroupChangesForSinglePeerStrategy) {
      toReturn = new SingleUserSnapshotSaver(
          authorEditorAccess,
          room, 
          (GroupChangesForSinglePeerStrategy) saveStrategy, 
          unsavedSnapshotsQueue);
    } else if (saveStrategy instanceof GroupChangesForMultiplePeersStrategy) {
      toReturn = new MultiUserSnapshotSaver(
          authorEditorAccess,
          room, 
          (GroupChangesForMultiplePeersStrategy)saveStrategy, 
          unsavedSnapshotsQueue);
    } else {
      // Any other strategy type fails here, so a new SaveStrategy subtype needs its own branch.
      throw new UnsupportedOperationException("unhandled save strategy " + saveStrategy.getClass());
    }

    return toReturn;
  }
}
