package ro.dalvetec.servlet.cc;

import javax.ws.rs.Path;

/**
 * REST resource registered by the application; its endpoints are added with the job that needs them.
 */
@Path("/rest/v28.1.0/cc-config")
public class RESTContentCompletionConfiguration {
}
