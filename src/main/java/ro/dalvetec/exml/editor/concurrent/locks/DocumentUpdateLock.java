package ro.dalvetec.exml.editor.concurrent.locks;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Held while a document is changed or read as a whole.
 */
public class DocumentUpdateLock {
  /**
   * Reentrant: the holding thread may lock again and must unlock as often.
   */
  private final ReentrantLock lock = new ReentrantLock();

  public void lock() {
    lock.lock();
  }

  public void unlock() {
    lock.unlock();
  }
}
