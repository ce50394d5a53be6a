package ro.dalvetec.servlet.save.concurrent;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import ro.dalvetec.servlet.save.DocumentSnapshot;

/**
 * Snapshots of a collaboration room that could not be saved yet; they are saved first next time.
 */
public class UnsavedSnapshotsQueue {

  /**
   * On take the queue is replaced rather than cleared, so later stores never reach a queue that
   * was already handed out.
   */
  private Queue<DocumentSnapshot> snapshots = new LinkedList<>();

  /**
   * Every method locks this object, so a take never sees a list that is only half added.
   */
  public synchronized void storeUnsavedSnapshots(List<DocumentSnapshot> toStore) {
    snapshots.addAll(toStore);
  }

  public synchronized void storeUnsavedSnapshot(DocumentSnapshot snapshot) {
    snapshots.add(snapshot);
  }

  /**
   * @return The stored snapshots, oldest first; the queue is empty afterwards.
   */
  public synchronized Queue<DocumentSnapshot> getAndRemoveUnsavedSnapshots() {
    Queue<DocumentSnapshot> result = snapshots;
    snapshots = new LinkedList<>();
    return result;
  }
}
