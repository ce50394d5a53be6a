package ro.dalvetec.exml.editor.validate;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import ro.dalvetec.util.LockTimeoutException;

/**
 * Keeps one operation at a time on an editor. It may be released by another thread than the one
 * that took it (a validation thread releases what the caller took).
 */
public class EditorLock {

  /**
   * A Semaphore has no owner, so any thread may release the permit. The same thread acquiring
   * twice also waits.
   */
  private final Semaphore permit = new Semaphore(1);

  /**
   * @param timeoutMs How long to wait.
   * @throws LockTimeoutException When the lock is still held after the wait.
   */
  public void acquire(int timeoutMs) throws LockTimeoutException {
    boolean taken;
    try {
      taken = permit.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      // Keeps the interrupt flag set and reports the interrupt as a timeout.
      Thread.currentThread().interrupt();
      taken = false;
    }
    if (!taken) {
      throw new LockTimeoutException("The editor is busy");
    }
  }

  public void release() {
    permit.release();
  }
}
