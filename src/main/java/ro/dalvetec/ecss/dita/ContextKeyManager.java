package ro.dalvetec.ecss.dita;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The keys defined by a DITA map and what they point to.
 */
public class ContextKeyManager {

  /**
   * ConcurrentHashMap rejects null, so a null key or target throws NullPointerException. Adding a
   * key again replaces its target.
   */
  private final Map<String, URL> keys = new ConcurrentHashMap<>();

  public void addKey(String key, URL target) {
    keys.put(key, target);
  }

  /**
   * @return The target of the key, or <code>null</code> if it is not defined.
   */
  public URL getKeyTarget(String key) {
    return keys.get(key);
  }
}
