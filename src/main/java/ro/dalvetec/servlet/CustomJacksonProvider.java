/*
 * Supplies one Jackson ObjectMapper, built once in the constructor, to RESTEasy for every type it
 * asks about. The mapper skips unknown JSON properties, also reads JAXB annotations, and allows
 * strings of any length when reading.
 */
package ro.dalvetec.servlet;

import com.fasterxml.jackson.core.StreamReadConstraints;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;

import javax.annotation.Priority;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

/**
 * Custom {@link ObjectMapper} provider for RESTEasy.
 */
@Provider
@Priority(1)
public class CustomJacksonProvider implements ContextResolver<ObjectMapper> {

  /** The configured Jackson object mapper. */
  private final ObjectMapper objectMapper;

  /**
   * Constructor.
   */
  public CustomJacksonProvider() {
    objectMapper = new ObjectMapper();
    // Extra fields in a request body are ignored instead of failing deserialization.
    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    objectMapper.registerModule(new JaxbAnnotationModule());
    // String length is capped only by Integer.MAX_VALUE, while nesting depth keeps the library
    // default.
    objectMapper.getFactory().setStreamReadConstraints(
        StreamReadConstraints.builder()
            .maxStringLength(Integer.MAX_VALUE)
            .maxNestingDepth(StreamReadConstraints.DEFAULT_MAX_DEPTH)
            .build());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ObjectMapper getContext(Class<?> type) {
    return objectMapper;
  }

}
