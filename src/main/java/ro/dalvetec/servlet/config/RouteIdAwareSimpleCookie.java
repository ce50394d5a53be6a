package ro.dalvetec.servlet.config;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.servlet.SimpleCookie;

/**
 * The session cookie. A load balancer with sticky sessions may append its route id to the value
 * (<code>id.route</code>); the route id is not part of the session id.
 */
public class RouteIdAwareSimpleCookie extends SimpleCookie {

  /**
   * The name of the session cookie.
   */
  public static final String SESSION_COOKIE_NAME = "JSESSIONID";

  public RouteIdAwareSimpleCookie() {
    super(SESSION_COOKIE_NAME);
    // HttpOnly keeps the session cookie out of reach of page scripts.
    setHttpOnly(true);
  }

  @Override
  public String readValue(HttpServletRequest request, HttpServletResponse response) {
    String value = super.readValue(request, response);
    if (value != null) {
      // For example, "abc123.node1" reads as "abc123". Everything from the first dot onward is
      // dropped, so an id that itself contained a dot would be cut as well.
      int routeStart = value.indexOf('.');
      if (routeStart >= 0) {
        value = value.substring(0, routeStart);
      }
    }
    return value;
  }
}
