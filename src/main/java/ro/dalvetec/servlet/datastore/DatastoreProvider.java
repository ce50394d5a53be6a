/*
 * Provides a factory whose two stores both keep their entries in a concurrent map in this server's
 * memory. Each call to a create method returns a new, empty store.
 */
package ro.dalvetec.servlet.datastore;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ro.dalvetec.ecss.component.AuthorClipboardObject;
import ro.dalvetec.servlet.ServletDocumentModel;

/**
 * Gives the stores of the document cache: in this server's memory.
 */
public class DatastoreProvider {

  private DatastoreProvider() {
  }

  public static DatastoreFactory createFactory() {
    return new DatastoreFactory() {
      @Override
      public Datastore<ServletDocumentModel> createDocumentDatastore() {
        return new InMemoryDatastore<>();
      }

      @Override
      public UserStore<AuthorClipboardObject> createAuthorClipboardDatastore() {
        return new InMemoryDatastore<>();
      }
    };
  }

  /**
   * One class serves both store interfaces, so documents and clipboard objects share the same
   * map-based behaviour.
   */
  private static class InMemoryDatastore<T> implements Datastore<T>, UserStore<T> {
    /**
     * A ConcurrentHashMap throws NullPointerException on a null key, a null value or a null key
     * lookup.
     */
    private final Map<String, T> values = new ConcurrentHashMap<>();

    @Override
    public T get(String key) {
      return values.get(key);
    }

    @Override
    public void put(String key, T value) {
      values.put(key, value);
    }

    @Override
    public T remove(String key) {
      return values.remove(key);
    }

    @Override
    public Set<String> keys() {
      // Returns a copy, so a caller such as DatastoreWithPerThreadTracking.removeAll can remove
      // entries while looping over the keys.
      return new HashSet<>(values.keySet());
    }

    @Override
    public void removeAll() {
      // Part of UserStore; it empties the map in one call.
      values.clear();
    }
  }
}
