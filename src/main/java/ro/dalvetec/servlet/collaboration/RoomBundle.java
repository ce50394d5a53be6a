/*
 * Pairs a collaboration room with a reentrant lock for saving and a queue of unsaved snapshots,
 * and tracks whether the room has closed. The constructor registers a close listener on the room,
 * so isClosed turns true once the room reports closing.
 */
package ro.dalvetec.servlet.collaboration;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ro.dalvetec.servlet.collaboration.api.RoomExt;
import ro.dalvetec.servlet.save.concurrent.UnsavedSnapshotsQueue;

/**
 * A collaboration room with the lock that guards saving it and the snapshots not saved yet.
 */
public class RoomBundle {

  private final RoomExt room;
  private final Lock lock = new ReentrantLock();
  private final UnsavedSnapshotsQueue unsavedSnapshotsQueue = new UnsavedSnapshotsQueue();
  /**
   * Volatile because the room's close listener may set it on another thread than the one reading
   * isClosed.
   */
  private volatile boolean closed;

  public RoomBundle(RoomExt room) {
    this.room = room;
    room.addCloseListener(() -> closed = true);
  }

  public boolean isClosed() {
    return closed;
  }

  public RoomExt getRoom() {
    return room;
  }

  public Lock getLock() {
    return lock;
  }

  public UnsavedSnapshotsQueue getUnsavedSnapshotsQueue() {
    return unsavedSnapshotsQueue;
  }
}
