package ro.dalvetec.udc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import ro.dalvetec.exml.options.OptionsManager;

/**
 * Counts what the user does, by key, when the option "usage.tracking.enabled" is on. The counts
 * stay in this program and go to its log.
 */
public class UsageTracker {

  private static final Logger logger = Logger.getLogger(UsageTracker.class.getName());

  private static final UsageTracker instance = new UsageTracker();

  private final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();

  public static boolean isEnabled() {
    return OptionsManager.getInstance().getBoolean("usage.tracking.enabled");
  }

  public static UsageTracker getInstance() {
    return instance;
  }

  /**
   * Counts even when tracking is off, so callers check isEnabled first. A null key throws, as the
   * map rejects nulls.
   */
  public void record(String key) {
    // merge adds atomically, so concurrent calls for one key lose no counts.
    int n = counts.merge(key, 1, Integer::sum);
    logger.debug("Usage " + key + ": " + n);
  }
}
