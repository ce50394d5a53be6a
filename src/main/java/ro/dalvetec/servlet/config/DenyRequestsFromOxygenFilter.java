package ro.dalvetec.servlet.config;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.ext.Provider;

/**
 * Request filter registered with the REST application; it refuses no request.
 */
@Provider
public class DenyRequestsFromOxygenFilter implements ContainerRequestFilter {

  /**
   * The body is empty, so this filter neither reads, changes nor aborts any request.
   */
  @Override
  public void filter(ContainerRequestContext requestContext) {
    // Every request passes.
  }
}
