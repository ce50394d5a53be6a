package ro.dalvetec.servlet.datastore;

import java.util.Set;

/**
 * Where the open documents are kept.
 */
public interface Datastore<T> {

  /**
   * Returns null for an absent key; DatastoreWithPerThreadTracking relies on this.
   */
  T get(String key);

  void put(String key, T value);

  /**
   * @return The removed value, or <code>null</code> if there was none.
   */
  T remove(String key);

  Set<String> keys();
}
