/*
 * JAX-RS writer for Boolean answers: the runtime asks isWriteable for the declared type, then
 * writeTo puts true or false as UTF-8 bytes on the response stream.
 */
package ro.dalvetec.servlet;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Writes a Boolean answer as the JSON literal <code>true</code> or <code>false</code>.
 */
@Provider
@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
public class BooleanMessageBodyWriter implements MessageBodyWriter<Boolean> {

  @Override
  public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
    // Matches both the wrapper and the primitive type, since a resource method may return either.
    return type == Boolean.class || type == boolean.class;
  }

  @Override
  public void writeTo(Boolean value, Class<?> type, Type genericType, Annotation[] annotations,
      MediaType mediaType, MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
      throws IOException, WebApplicationException {
    // Boolean.TRUE.equals maps a null value to false, so the body is never empty or null.
    entityStream.write(String.valueOf(Boolean.TRUE.equals(value)).getBytes(StandardCharsets.UTF_8));
  }
}
