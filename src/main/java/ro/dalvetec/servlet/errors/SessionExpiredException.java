package ro.dalvetec.servlet.errors;

import javax.ws.rs.core.Response;

/**
 * The editing session asked for does not exist anymore, or belongs to another HTTP session.
 */
public class SessionExpiredException extends RestResponseException {

  public SessionExpiredException(String message) {
    // Always answers 400 with the type "session-expired".
    super(message, Response.Status.BAD_REQUEST, "session-expired");
  }
}
