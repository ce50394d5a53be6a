package ro.dalvetec.servlet.validation;

import javax.ws.rs.Path;

/**
 * REST resource registered by the application; it has no endpoints.
 */
@Path("/rest/v28.1.0/validation")
public class RESTDocumentValidator {
}
