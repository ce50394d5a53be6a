package ro.dalvetec.xml.helpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * XML helpers that keep what they learn of documents.
 */
public class XmlHelper {

  /** What is known of documents, by URL; stale once a document is saved. */
  static final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

  /**
   * Empties the cache for every document at once; call it once a document is saved.
   */
  public static void clearCache() {
    cache.clear();
  }
}
