package ro.dalvetec.ecss.extensions.api.webapp.plugin;

import java.util.Collections;
import java.util.Map;

/**
 * The request headers and session of the user on whose behalf a URL is opened.
 */
public class UserContext {

  private final Map<String, String> headers;
  private final String sessionId;

  public UserContext(Map<String, String> headers, String sessionId) {
    // A read-only view: changes made through the passed map still show here. A null map throws
    // NullPointerException.
    this.headers = Collections.unmodifiableMap(headers);
    this.sessionId = sessionId;
  }

  public Map<String, String> getHeaders() {
    return headers;
  }

  public String getSessionId() {
    return sessionId;
  }
}
