package ro.dalvetec.exml.editor;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import ro.dalvetec.exml.plugin.lock.LockException;

/**
 * Keeps a document open in one editor of the program at a time: an editor locks the local file
 * it opens and unlocks it when it lets it go.
 */
public class LockManager {

  /**
   * One set shared by every editor in the program; lock and unlock synchronize on this instance.
   */
  private static final LockManager instance = new LockManager();

  /**
   * Keys are URL strings, so two spellings of the same file lock separately.
   */
  private final Set<String> locked = new HashSet<String>();

  public static LockManager getInstance() {
    return instance;
  }

  /** @return True for local files. */
  public boolean shouldLock(URL url) {
    return url != null && "file".equals(url.getProtocol());
  }

  public synchronized void lock(URL url) throws LockException {
    // A URL already in the set fails until it is unlocked; a null URL throws.
    if (!locked.add(url.toString())) {
      throw new LockException("The document " + url + " is locked.", "Locked by another editor");
    }
  }

  /** Unlocks the document; a document that is not locked is left as it is. */
  public synchronized void unlock(URL url) throws LockException {
    if (url != null) {
      locked.remove(url.toString());
    }
  }
}
