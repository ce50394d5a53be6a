/*
 * Wraps a request so each session it hands out reports as its id the value of the session
 * attribute "internal-session-id", not the container's own id.
 */
package ro.dalvetec.servlet.config;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

public class HttpServletRequestWithInternalSession extends HttpServletRequestWrapper {

  public static class SessionWithInternalId extends HttpSessionWrapper {
    public static final String INTERNAL_SESSION_ID_ATTR_NAME = "internal-session-id";

    public SessionWithInternalId(HttpSession delegate) {
      super(delegate);
    }

    @Override
    public String getId() {
      // Returns null while that attribute is unset.
      return (String) getAttribute(INTERNAL_SESSION_ID_ATTR_NAME);
    }
  }

  /**
   * Constructor.
   * 
   * @param request The request
   */
  public HttpServletRequestWithInternalSession(HttpServletRequest request) {
    super(request);
  }

  @Override
  public HttpSession getSession(boolean create) {
    HttpSession session = super.getSession(create);
    // With create false and no session, null is passed on unwrapped.
    if (session != null) {
      session = new SessionWithInternalId(session);
    }
    return session;
  }

  @Override
  public HttpSession getSession() {
    return new SessionWithInternalId(super.getSession(true));
  }
}
