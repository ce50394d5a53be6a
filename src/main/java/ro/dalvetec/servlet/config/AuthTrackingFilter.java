package ro.dalvetec.servlet.config;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks whether requests come from an authenticated administrator and marks the session
 * accordingly.
 */
public class AuthTrackingFilter implements Filter {

  private static final Logger log = LoggerFactory.getLogger(AuthTrackingFilter.class);

  /**
   * @see Filter#init(FilterConfig)
   */
  public void init(FilterConfig filterConfig) throws ServletException {
    // Intentionally empty
  }

  /**
   * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
   */  
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
      throws IOException, ServletException {
    HttpServletRequest req = (HttpServletRequest)request;

    boolean adminAuthenticated = isAdminAuthenticated(req);

    // This check skips building the log string when debug is off; getSession(false) creates no
    // session just for logging.
    if (log.isDebugEnabled()) {
      HttpSession session = req.getSession(false);
      log.debug("Request: " + req.getRequestURI() + ", admin: " + adminAuthenticated + ", session: " + (session != null));
    }

    if(adminAuthenticated) {
      // The admin flag is only ever set, never cleared, so a session that was once admin keeps it.
      req.getSession(true).setAttribute("com.valtevik.webapp.isAdmin", true);
    }

    chain.doFilter(request, response);
  }

  /**
   * @return <code>true</code> if administrator credentials provided with the request.
   */
  public static boolean isAdminAuthenticated(HttpServletRequest req) {
    // Admin status comes from the container's role check for the "admin" role.
    return req.isUserInRole("admin");
  }


  /**
   * @see Filter#destroy()
   */
  public void destroy() {
    // Intentionally empty
  }

}
