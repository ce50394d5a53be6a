package ro.dalvetec.ecss.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Data the web application keeps per user session outside the document cache.
 */
public class WebappAccess {

  private static final Map<String, Map<String, Object>> SESSION_DATA = new ConcurrentHashMap<>();

  private WebappAccess() {
  }

  /**
   * @param sessionId A session id.
   * @return The data kept for the session.
   */
  public static Map<String, Object> getSessionData(String sessionId) {
    // The map is created on the first call and shared by later ones. A null id throws, because
    // ConcurrentHashMap takes no null keys.
    return SESSION_DATA.computeIfAbsent(sessionId, id -> new ConcurrentHashMap<>());
  }

  /**
   * Drops the data kept for a session.
   *
   * @param sessionId The session id.
   */
  public static void disposeSession(String sessionId) {
    // A null id is ignored here instead of throwing.
    if (sessionId != null) {
      SESSION_DATA.remove(sessionId);
    }
  }
}
