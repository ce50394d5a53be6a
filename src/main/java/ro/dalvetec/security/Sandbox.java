package ro.dalvetec.security;

import java.security.PrivilegedExceptionAction;

/**
 * Runs code that connects to other servers on behalf of the application itself, not of a user:
 * no user context is attached to the connections it opens.
 */
public class Sandbox {

  /**
   * Only static use is possible.
   */
  private Sandbox() {
  }

  /**
   * @return What the action returns.
   * @throws Exception What the action throws.
   */
  public static <T> T runInSafeConnectContext(PrivilegedExceptionAction<T> action) throws Exception {
    // The action runs on the calling thread, and its exceptions propagate unchanged.
    return action.run();
  }
}
