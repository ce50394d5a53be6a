package ro.dalvetec.servlet.config;

import java.io.IOException;
import java.net.URL;
import java.util.Optional;
import java.util.function.Supplier;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Intercepts requests and manages sessions. It adheres to the following policy:
 * <ul>
 *   <li>Requests with an existing session are passed through.</li>
 *   <li>Requests using a session that was invalidated recently are blocked.</li>
 *   <li>Requests for html pages create a session eagerly, other requests create it lazily, when needed.</li>
 * </ul>
 */
public class SessionFilter implements Filter {
  
  private static final Logger log = LoggerFactory.getLogger(SessionFilter.class);

  /**
   * Supplier of the session id for the current request thread. For some requests the supplier creates the session
   * lazily, only when the id is requested.
   */
  public static final ThreadLocal<Supplier<String>> SESSION_ID_THREAD_LOCAL = new ThreadLocal<>();

  private SessionInvalidator sessionInvalidator;

  @Override
  public void init(FilterConfig filterConfig) throws ServletException {
    sessionInvalidator = SessionInvalidator.getOrCreate(filterConfig.getServletContext());
  }

  @Override
  public void doFilter(ServletRequest origRequest, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    // The raw request is wrapped so later filters and the chain see the internal-session variant;
    // the original request is still used below for cookie lookups.
    HttpServletRequest request = new HttpServletRequestWithInternalSession((HttpServletRequest) origRequest);
      Optional<HttpSession> sessionOpt = getSession(request);
      try {
        if (sessionOpt.isPresent()) {
          MDC.put("sessionId", sessionOpt.get().getId());
          SESSION_ID_THREAD_LOCAL.set(sessionOpt.get()::getId);
          chain.doFilter(request, response);
        }
        else {
          // Reached only when the container has no live session; a session cookie that is still in
          // the invalidation cache marks a client using a superseded id.
          if (wasSessionInvalidatedRecently((HttpServletRequest) origRequest)) {
            log.warn("Request to {} was blocked because uses session {} that was invalidated. Invalidation context: {}",
                request.getRequestURI(), getClientSideSessionId((HttpServletRequest) origRequest).orElse(null),
                    getInvalidationContext((HttpServletRequest) origRequest));
            HttpServletResponse resp = (HttpServletResponse) response;
            // The path comes from the full request URL, so query strings do not affect the .html
            // check.
            if (new URL(request.getRequestURL().toString()).getPath().endsWith(".html")) {
              // used for html entry points 
              resp.setStatus(Response.Status.OK.getStatusCode());
              resp.getWriter()
                  // force reload on client side after 2 seconds
                  .write("<html><script>setTimeout(()=>window.location.reload(),2000)</script></html>");
            }
            else {
              // used for rest calls
              resp.setStatus(Response.Status.BAD_REQUEST.getStatusCode());
              resp.setContentType("application/json");
              resp.getWriter()
                  .write("{\"type\":\"session-invalidated\", \"message\":\"Session invalidated, try again.\"}");
            }
          }
          else {
            // Non-empty path info that is not an html page gets a lazy session, so requests that
            // never ask for the id never create one.
            if (request.getPathInfo() != null
                && !request.getPathInfo().isEmpty()
                && !request.getPathInfo().endsWith(".html")) {
              // create the session lazily, only when its id is requested
              SESSION_ID_THREAD_LOCAL.set(() -> createSession(request).getId());
            }
            else {
              // html pages and requests without path info create the session right away
              HttpSession session = createSession(request);
              MDC.put("sessionId", session.getId());
              SESSION_ID_THREAD_LOCAL.set(session::getId);
            }
            HttpServletResponse resp = (HttpServletResponse) response;
            resp.addHeader("Cache-Control", "no-cache, no-store, must-revalidate, max-age=1");
            // keep the Cache-Control header set above, ignore the ones set further down the chain
            chain.doFilter(request, new HttpServletResponseWrapper(resp) {
              @Override
              public void addHeader(String name, String value) {
                if (!"Cache-Control".equals(name)) {
                  super.addHeader(name, value);
                }
              }

              @Override
              public void setHeader(String name, String value) {
                if (!"Cache-Control".equals(name)) {
                  super.setHeader(name, value);
                }
              }
            });
          }
        }
      }
      finally {
        // Cleared in finally because servlet threads are pooled; a leftover supplier or MDC entry
        // would leak one client's session id into another request.
        MDC.remove("sessionId");
        SESSION_ID_THREAD_LOCAL.remove();
      }
  }

  /**
   * Calculate if the session for this request was invalidated / superseded. It uses the session cookie
   * instead of the shiro session to detect invalidated clients.
   * 
   * @param origRequest client request
   * @return true if session was invalidated recently.
   */
  private boolean wasSessionInvalidatedRecently(HttpServletRequest origRequest) {
    // With no session cookie the request is never treated as invalidated.
    Optional<String> optClientSideSessionId = getClientSideSessionId(origRequest);
    return optClientSideSessionId.isPresent() 
        && sessionInvalidator.wasSuperseededRecently(optClientSideSessionId.get());
  }
  
  /**
   * Get the context recorded at session invalidation.
   * 
   * @param origRequest current request.
   * @return contextual information.
   */
  private String getInvalidationContext(HttpServletRequest origRequest) {
    return getClientSideSessionId(origRequest)
        .map(sessionInvalidator::getInvalidationContext)
        .orElse(null);
  }

  /**
   * Get the session id stored in the browser cookie.
   * @param origRequest request to check
   * @return cookie value
   */
  private Optional<String> getClientSideSessionId(HttpServletRequest origRequest) {
    // Returns empty when the cookie is absent.
    return Optional.ofNullable(new RouteIdAwareSimpleCookie().readValue(origRequest, null));
  }

  private HttpSession createSession(HttpServletRequest req) {
    // Creates a new session when none exists; called lazily from the thread-local supplier,
    // possibly more than once, each call returning the same session once created.
    return req.getSession(true);
  }

  private Optional<HttpSession> getSession(HttpServletRequest req) {
    return Optional.ofNullable(req.getSession(false));
  }

  @Override
  public void destroy() {
  }
  
}
