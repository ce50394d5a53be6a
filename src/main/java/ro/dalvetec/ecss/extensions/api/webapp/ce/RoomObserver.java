package ro.dalvetec.ecss.extensions.api.webapp.ce;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.IntConsumer;

import ro.dalvetec.ecss.extensions.api.access.UnsavedContentReferenceManager;

/**
 * A read-only copy of the shared document of a collaboration room.
 */
public interface RoomObserver {

  /**
   * Brings the copy up to date, calling back after each peer's changes are applied.
   *
   * @param afterPeerChanges Called with the id of the peer whose changes were applied.
   */
  void sync(IntConsumer afterPeerChanges);

  /**
   * Gives the copy's content as it stands. Call sync first to include the peers' latest changes.
   */
  InputStream createInputStream() throws IOException;

  UnsavedContentReferenceManager getUnsavedContentReferenceManager();
}
