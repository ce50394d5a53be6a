package ro.dalvetec.servlet.datastore;

/**
 * Told when an element leaves or enters a store.
 */
public interface DatastoreElementLifecycleListener<T> {

  /**
   * The element expired and was dropped from memory.
   */
  void elementRemovedFromMemory(String key, T element);

  /**
   * The element was removed on purpose.
   */
  void elementDisposed(String key, T element);

  /**
   * The element was loaded back into memory.
   */
  void elementLoadedIntoMemory(String key, T element);
}
