package ro.dalvetec.servlet.errors;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

/**
 * An error to be sent to the client: a status, a message and a type the client code recognizes.
 * {@link DefaultExceptionHandler} turns it into the JSON answer.
 */
public class RestResponseException extends WebApplicationException {

  private final String type;

  /**
   * Creates the error without a cause.
   */
  public RestResponseException(String message, Response.Status status, String type) {
    this(message, status, type, null);
  }

  public RestResponseException(String message, Response.Status status, String type, Throwable cause) {
    // The status is the HTTP status of the answer. The type is kept beside it so the client can
    // tell error kinds apart.
    super(message, cause, status);
    this.type = type;
  }

  /**
   * @return The error type, for example "io_error".
   */
  public String getType() {
    return type;
  }
}
