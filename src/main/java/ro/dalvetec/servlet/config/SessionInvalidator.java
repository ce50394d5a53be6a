package ro.dalvetec.servlet.config;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.subject.support.WebDelegatingSubject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility capable of invalidating / replacing a session, hiding the servlet
 * and shiro logic away from the callers.
 *
 */
public class SessionInvalidator {
  
  private static final Logger log = LoggerFactory.getLogger(SessionInvalidator.class);
  
  /**
   * Keys are old external session ids, values are the invalidation context. Entries vanish after
   * two minutes or under memory pressure, after which a stale id is treated like any sessionless
   * request.
   */
  private final Cache<String, String> invalidatedClientSessionsCache = CacheBuilder.newBuilder()
      // soft values should guarantee no memory issue regardless what was decided as TTL
      .softValues()
      // we expect (during normal application flow) that after switching a session it's followed by a reload
      // If that does not happen, we forget about session invalidation.
      .expireAfterWrite(2L, TimeUnit.MINUTES)
      .build();
  
  private static final String WAS_SUPERSEEDED_ATTRIBUTE = "was-superseeded";
  
  /**
   * Invalidate the current session and moves all data in a new HTTP session.
   * The previous session is stopped (rendering it unusable) and its data copied to
   * a fresh session used for this request.
   * Store the current ID of the session so we are able to decide later if a 
   * request is using an outdated session id.
   *
   * @param contextId internal id of the current session
   */
  public void prepareSessionForAddingPrivileges(String contextId) {
    Subject subject = SecurityUtils.getSubject();
    Session session = subject.getSession(true);
    // Throws NullPointerException if the session lacks the internal id attribute.
    if (!session.getAttribute("internal-session-id").equals(contextId)) {
      throw new IllegalStateException("Can add privileges only to the current session");
    }
    prepareSessionForAddingPrivileges();
  }

  /**
   * Invalidates a session (i.e. effectively creates a new one).
   * 
   * Store the current ID of the session so we are able to decide later if a 
   * request is using an outdated session id.
   */
  public void prepareSessionForAddingPrivileges() {
    Subject subject = SecurityUtils.getSubject();
    Session session = subject.getSession(true);
    // Attributes are copied before stop, since a stopped session can no longer be read.
    Map<Object, Object> attributes = snapshotSessionAttributes(session);
    // Set before stopping so the lifecycle listener sees the flag on stop and keeps the shared
    // resources for the new session.
    session.setAttribute(WAS_SUPERSEEDED_ATTRIBUTE, true);
    // The id must be read before stop; it is the value the browser cookie still carries.
    String externalSessionId = (String) session.getId();
    session.stop();
    ServletRequest servletRequest = ((WebDelegatingSubject) subject).getServletRequest();
    HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
    // Only valid when the subject is a web subject; otherwise the cast fails after the old session
    // is already stopped.
    HttpSession httpSession = httpServletRequest.getSession(true);
    applyAttributesSnapshot(httpSession, attributes);
    // Recorded last, so the cache only marks ids whose replacement session already exists.
    invalidatedClientSessionsCache.put(externalSessionId, recordInvalidationContext(httpServletRequest));
  }

  /**
   * Records the source of this action (servlet request URI and the stacktrace if debugging)
   * @param servletRequest context
   * @return the text describing the context
   */
  private String recordInvalidationContext(HttpServletRequest servletRequest) {
    StringBuilder context = new StringBuilder();
    context.append(servletRequest.getRequestURI());
    // The stack trace is captured only at debug level, because it is costly and large.
    if (log.isDebugEnabled()) {
      context.append(", stacktrace: \n").append(getStackTraceAsString());      
    }
    return context.toString();
  }

  public String getStackTraceAsString() {
    try {
      try (StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter(sw)) {
          new Throwable().printStackTrace(pw);
          return sw.toString();
      }
    } catch (Throwable e) {
      log.debug(e.getMessage(), e);
      // Any failure yields placeholder text instead of propagating.
      return "<not available: "+e.getMessage()+">";
    }
  }

  private void applyAttributesSnapshot(HttpSession session, Map<Object, Object> attributes) {
    for (Object key : attributes.keySet()) {
      // Keys are stringified because HttpSession takes only String names.
      session.setAttribute(key.toString(), attributes.get(key));
    }
  }
  
  private Map<Object, Object> snapshotSessionAttributes(Session session) {
    Map<Object, Object> attributes = new LinkedHashMap<>();
    Collection<Object> keys = session.getAttributeKeys();
    for (Object key : keys) {
      Object value = session.getAttribute(key);
      // Null values are skipped; Map.put would store them but setAttribute with null removes the
      // attribute.
      if (value != null) {
        attributes.put(key, value);
      }
    }
    return attributes;
  }

  /**
   * Check if a shiro session has been superseded by a new session, i.e. its
   * data was moved to a new session because of a privileges change.
   * 
   * @param session the shiro session.
   * @return true if a new session took over from this session, false otherwise
   */
  public static boolean wasSuperseeded(Session session) {
    return session.getAttribute(WAS_SUPERSEEDED_ATTRIBUTE) != null;
  }
  
  public boolean wasSuperseededRecently(String clientSideSessionId) {
    return invalidatedClientSessionsCache.getIfPresent(clientSideSessionId) != null;
  }
  
  /**
   * Get the context recorded when the session was invalidated.
   * @param clientSideSessionId session being checked
   * @return request URI and, when debugging, the stacktrace of the moment when the session was invalidated.
   */
  public String getInvalidationContext(String clientSideSessionId) {
    return invalidatedClientSessionsCache.getIfPresent(clientSideSessionId);
  }
  
  public static SessionInvalidator getOrCreate(ServletContext ctx) {
    // emulate singleton using servlet context
    SessionInvalidator sessionInvalidator = (SessionInvalidator) ctx.getAttribute(SessionInvalidator.class.getName());
    if (sessionInvalidator == null) {
      sessionInvalidator = new SessionInvalidator();
      ctx.setAttribute(SessionInvalidator.class.getName(), sessionInvalidator);
    }
    return sessionInvalidator;
  }

}
