package ro.dalvetec.servlet.cc;

import javax.ws.rs.Path;

/**
 * REST resource registered by the application under its path; it declares no endpoints.
 */
@Path("/rest/v28.1.0/cc-config")
public class RESTContentCompletionConfiguration {
}
