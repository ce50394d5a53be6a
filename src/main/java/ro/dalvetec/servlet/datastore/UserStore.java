package ro.dalvetec.servlet.datastore;

/**
 * One value per user session.
 */
public interface UserStore<T> {

  /**
   * Keyed by session id; a second put for the same session replaces the value.
   */
  void put(String sessionId, T value);

  T get(String sessionId);

  void removeAll();
}
