package ro.dalvetec.ecss.extensions.api.webapp;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Gives the objects of a document ids that stay the same while the document is edited, so the
 * client can name them.
 */
public class AuthorIdIndex<T> {

  private final AtomicLong nextId = new AtomicLong(1);
  /**
   * Keyed by object identity, so two distinct objects that are equal still get different ids. Read
   * and written only under the instance lock.
   */
  private final Map<T, Long> ids = new IdentityHashMap<>();
  /**
   * A concurrent map, so getObjectById can read it without taking the lock.
   */
  private final Map<Long, T> objects = new ConcurrentHashMap<>();

  /**
   * @return The object with the id, or <code>null</code>.
   */
  public T getObjectById(long id) {
    return objects.get(id);
  }

  /**
   * @return The id of the object, or <code>null</code> if it has none yet.
   */
  public synchronized Long getIdIfExists(T object) {
    return ids.get(object);
  }

  /**
   * @return The id of the object, given now if it has none yet.
   */
  public synchronized long getOrCreateId(T object) {
    Long id = ids.get(object);
    if (id == null) {
      // Ids start at 1 and only grow. Nothing here removes an entry, so an id is never given to a
      // second object.
      id = nextId.getAndIncrement();
      ids.put(object, id);
      objects.put(id, object);
    }
    return id;
  }
}
