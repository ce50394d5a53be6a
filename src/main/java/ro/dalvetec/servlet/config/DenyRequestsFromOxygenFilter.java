package ro.dalvetec.servlet.config;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.ext.Provider;

/**
 * Request filter registered with the REST application. No request in this build is refused by it:
 * the client edition it is named after does not exist here.
 */
@Provider
public class DenyRequestsFromOxygenFilter implements ContainerRequestFilter {

  @Override
  public void filter(ContainerRequestContext requestContext) {
    // Every request passes.
  }
}
