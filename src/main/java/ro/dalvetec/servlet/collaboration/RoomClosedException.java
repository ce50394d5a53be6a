package ro.dalvetec.servlet.collaboration;

import javax.ws.rs.core.Response;

import ro.dalvetec.servlet.errors.RestResponseException;

/**
 * The collaboration room of a document was closed, or there is no such room: the request is refused.
 */
public class RoomClosedException extends RestResponseException {

  public RoomClosedException(String message) {
    // Answered with HTTP 410 Gone and the error code "room-closed".
    super(message, Response.Status.GONE, "room-closed");
  }
}
