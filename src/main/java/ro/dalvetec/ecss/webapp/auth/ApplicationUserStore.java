package ro.dalvetec.ecss.webapp.auth;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in application users, by session id.
 */
public class ApplicationUserStore {

  /**
   * The concurrent map serves parallel requests. It rejects null keys and values, so a null
   * session id or user throws.
   */
  private final Map<String, ApplicationUser> usersBySession = new ConcurrentHashMap<>();

  /**
   * @param sessionId The session id.
   * @return The user signed in on that session.
   */
  public Optional<ApplicationUser> getApplicationUser(String sessionId) {
    return Optional.ofNullable(usersBySession.get(sessionId));
  }

  /**
   * Called by an authentication provider when a user has signed in.
   *
   * @param sessionId The session id.
   * @param user The user.
   */
  public void putApplicationUser(String sessionId, ApplicationUser user) {
    // A second sign-in on the same session replaces the earlier user.
    usersBySession.put(sessionId, user);
  }
}
