package ro.dalvetec.ecss.extensions.api.webapp;

/**
 * Data that plugins keep per user session.
 */
public interface SessionStore {

  /**
   * Drops everything stored for a session.
   *
   * @param sessionId The session id.
   */
  void invalidate(String sessionId);
}
