/*
 * Maps any Throwable reaching JAX-RS to a JSON body holding a type and a message. The status is
 * taken from the exception when it carries a response, and is 500 otherwise. Server errors are
 * logged at error level and the rest at debug, and every response is marked not to be cached.
 */
package ro.dalvetec.servlet.errors;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.servlet.ServletUtil;

/**
 * Turns the exceptions thrown by the resources into the answer the client reads: the status and
 * a JSON object <code>{"type": ..., "message": ...}</code>.
 */
@Provider
public class DefaultExceptionHandler implements ExceptionMapper<Throwable> {

  private static final Logger log = LoggerFactory.getLogger(DefaultExceptionHandler.class);

  @Override
  public Response toResponse(Throwable e) {
    int status;
    String type;
    // The message may be null, and is then sent as null.
    String message = e.getMessage();
    // RestResponseException must be tested first: it is a WebApplicationException, so the next
    // branch would otherwise catch it and lose its type.
    if (e instanceof RestResponseException) {
      status = ((RestResponseException) e).getResponse().getStatus();
      type = ((RestResponseException) e).getType();
    } else if (e instanceof WebApplicationException) {
      Response response = ((WebApplicationException) e).getResponse();
      status = response.getStatus();
      type = "error";
    } else {
      // Anything else, UserReadableException included, becomes 500 with type "error".
      status = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
      type = "error";
    }
    // For example, a 404 is logged at debug level and a 503 at error level.
    if (status >= 500) {
      log.error(e.toString(), e);
    } else {
      log.debug(e.toString(), e);
    }
    Map<String, String> entity = new LinkedHashMap<>();
    entity.put("type", type);
    entity.put("message", message);
    return Response.status(status)
        .type(MediaType.APPLICATION_JSON_TYPE)
        .cacheControl(ServletUtil.noCache())
        .entity(entity)
        .build();
  }
}
