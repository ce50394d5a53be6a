package ro.dalvetec.servlet.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map from keys to several values in which each value belongs to one key, so the key of a value
 * can be looked up too. Thread safe.
 */
public class BiMultimap<K, V> {

  private final Map<K, Set<V>> valuesByKey = new HashMap<>();
  private final Map<V, K> keyByValue = new HashMap<>();

  /**
   * The value is detached from any earlier key first, so it belongs to at most one key. Putting
   * the same pair again moves the value to the end of that key's insertion order.
   */
  public synchronized void put(K key, V value) {
    removeValue(value);
    valuesByKey.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
    keyByValue.put(value, key);
  }

  /**
   * @return The values the key had.
   */
  public synchronized Collection<V> removeKey(K key) {
    Set<V> values = valuesByKey.remove(key);
    if (values == null) {
      return Collections.emptyList();
    }
    for (V value : values) {
      keyByValue.remove(value);
    }
    // A copy is returned, so callers can iterate it outside the lock and cannot change the
    // internal set.
    return new ArrayList<>(values);
  }

  public synchronized Collection<V> getValues(K key) {
    Set<V> values = valuesByKey.get(key);
    return values == null ? Collections.emptyList() : new ArrayList<>(values);
  }

  public synchronized K getKey(V value) {
    return keyByValue.get(value);
  }

  public synchronized void removeValue(V value) {
    K key = keyByValue.remove(value);
    if (key != null) {
      Set<V> values = valuesByKey.get(key);
      values.remove(value);
      // Empty sets are dropped, so valuesByKey never holds a key with no values.
      if (values.isEmpty()) {
        valuesByKey.remove(key);
      }
    }
  }
}
