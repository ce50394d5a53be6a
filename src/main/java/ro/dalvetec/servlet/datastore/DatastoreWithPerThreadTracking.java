package ro.dalvetec.servlet.datastore;

import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.NotFoundException;

/**
 * A store that counts who uses each element: each thread acquires an element before using it and
 * releases it afterwards. An element given an expiration time is dropped from memory once that
 * time has passed and nobody uses it.
 */
public class DatastoreWithPerThreadTracking<T> {

  private final Datastore<T> datastore;
  private final List<DatastoreElementLifecycleListener<T>> listeners = new CopyOnWriteArrayList<>();
  private final Map<String, AtomicInteger> useCounts = new ConcurrentHashMap<>();
  private final Map<String, Instant> expirations = new ConcurrentHashMap<>();
  /**
   * These are per-thread acquisition counts, so a thread can release only what it acquired itself.
   * A thread that acquires twice must release twice.
   */
  private final ThreadLocal<Map<String, Integer>> acquiredByThread = ThreadLocal.withInitial(HashMap::new);
  private final ScheduledExecutorService expirationChecker;

  public DatastoreWithPerThreadTracking(Datastore<T> datastore) {
    this.datastore = datastore;
    this.expirationChecker = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread thread = new Thread(r, "document-expiration");
      // A daemon thread, so the checker does not keep the JVM alive.
      thread.setDaemon(true);
      return thread;
    });
    // The first check runs after 10 s and each later one 10 s after the previous ends, so an
    // element can outlive its expiration by about that long.
    expirationChecker.scheduleWithFixedDelay(this::removeExpired, 10, 10, TimeUnit.SECONDS);
  }

  public void addElementRemovalListener(DatastoreElementLifecycleListener<T> listener) {
    listeners.add(listener);
  }

  public void dispose() {
    expirationChecker.shutdownNow();
  }

  /**
   * @return The element, now in use by the current thread, or <code>null</code> if absent.
   */
  public T acquire(String key) {
    T value = datastore.get(key);
    if (value != null) {
      // The global count and this thread's count grow together, and release undoes both. Acquiring
      // an absent key counts nothing.
      useCounts.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
      acquiredByThread.get().merge(key, 1, Integer::sum);
    }
    return value;
  }

  public Set<String> getKeysLockedByCurrentThread() {
    return new HashSet<>(acquiredByThread.get().keySet());
  }

  /**
   * @return <code>true</code> if the current thread held the element.
   */
  public boolean release(String key) {
    Map<String, Integer> acquired = acquiredByThread.get();
    Integer count = acquired.get(key);
    if (count == null) {
      return false;
    }
    if (count > 1) {
      acquired.put(key, count - 1);
    } else {
      acquired.remove(key);
    }
    decrementUse(key, 1);
    return true;
  }

  /**
   * Releases every use of the element by the current thread.
   */
  public void releaseForced(String key) {
    // A thread that acquired the key three times drops all three uses here at once.
    Integer count = acquiredByThread.get().remove(key);
    if (count != null) {
      decrementUse(key, count);
    }
  }

  private void decrementUse(String key, int count) {
    AtomicInteger uses = useCounts.get(key);
    // The entry is dropped at zero or below, which is how removeExpired sees the element as
    // unused.
    if (uses != null && uses.addAndGet(-count) <= 0) {
      useCounts.remove(key);
    }
  }

  /**
   * No expiration is set here, so the element stays in memory until updateExpiration is called for
   * it.
   */
  public void init(String key, T value) {
    datastore.put(key, value);
  }

  /**
   * @throws NotFoundException If the element is absent.
   */
  public void remove(String key) {
    // The expiration is cleared before the absence check. Use counts are left as they are.
    T value = datastore.remove(key);
    expirations.remove(key);
    if (value == null) {
      throw new NotFoundException("No element " + key);
    }
    for (DatastoreElementLifecycleListener<T> listener : listeners) {
      listener.elementDisposed(key, value);
    }
  }

  public void removeAll() {
    // The keys are a snapshot; a key removed concurrently shows up as NotFoundException, which is
    // ignored.
    for (String key : datastore.keys()) {
      try {
        remove(key);
      } catch (NotFoundException e) {
        // Removed meanwhile.
      }
    }
  }

  public void updateExpiration(String key, Instant expiration) {
    expirations.put(key, expiration);
  }

  private void removeExpired() {
    Instant now = Instant.now();
    // Iterating a ConcurrentHashMap while removing from it is allowed; the iterator is weakly
    // consistent.
    for (Map.Entry<String, Instant> entry : expirations.entrySet()) {
      String key = entry.getKey();
      // An expired element still in use is kept and checked again on the next run. Listeners get
      // elementRemovedFromMemory here, not elementDisposed.
      if (entry.getValue().isBefore(now) && !useCounts.containsKey(key)) {
        expirations.remove(key);
        T value = datastore.remove(key);
        if (value != null) {
          for (DatastoreElementLifecycleListener<T> listener : listeners) {
            listener.elementRemovedFromMemory(key, value);
          }
        }
      }
    }
  }
}
