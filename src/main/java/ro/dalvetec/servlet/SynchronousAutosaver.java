/*
 * Saves a document from snapshots of its editor and never lets an exception escape. If the
 * document model returns a collaboration room, a saver built for that room takes and writes the
 * snapshots while the room's lock is held, so saves from peers in the same room do not interleave.
 * Otherwise a regular saver takes and writes the snapshots with no locking. In both branches the
 * save status is shown.
 */
package ro.dalvetec.servlet;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.servlet.collaboration.RoomBundle;
import ro.dalvetec.servlet.save.EditorSnapshotSaver;
import ro.dalvetec.servlet.save.concurrent.ConcurrentEditorSnapshotSaverFactory;
import ro.dalvetec.servlet.save.nonconcurrent.RegularEditorSnapshotSaver;

/**
 * A helper class that saves the document and handles exclusion between multiple users in editors linked by the
 * document concurrence manager
 */
public class SynchronousAutosaver {

  private static final Logger log = LoggerFactory.getLogger(SynchronousAutosaver.class);
  
  /**
   * Saves silently.
   * 
   * @param docModel The document to autosave.
   */
  public void autosaveSilently(ServletDocumentModel docModel) {
    try {
      AuthorAccess authorAccess = docModel.getAuthorDocumentModel().getAuthorAccess();
      Optional<RoomBundle> roomOpt = docModel.getRoomEvenIfPeerNotInIt();
      if(roomOpt.isPresent()) {
        RoomBundle roomBundle = roomOpt.get();
        EditorSnapshotSaver snapshotSaver = 
            ConcurrentEditorSnapshotSaverFactory.build(authorAccess.getEditorAccess(), roomBundle);
        Lock lock = roomBundle.getLock();
        // The lock is taken before takeSnapshots, so taking and saving run as one step under the
        // lock; the finally block releases it even when saving throws.
        lock.lock();
        try {
          snapshotSaver.saveSnapshots(snapshotSaver.takeSnapshots(authorAccess), /*show save status*/ true);  
        } finally {
          lock.unlock();
        }
      } else {
        RegularEditorSnapshotSaver snapshotSaver = new RegularEditorSnapshotSaver();
        snapshotSaver.saveSnapshots(snapshotSaver.takeSnapshots(authorAccess), /*show save status*/ true);
      }
    } catch (IOException e) {
      // IO failures are logged only at debug level; any other exception is logged at error level.
      // Neither is rethrown.
      log.debug(String.valueOf(e), e);
    } catch (Exception e) {
      log.error("Exception while saving document", e);
    }
  }
}
