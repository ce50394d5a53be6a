package ro.dalvetec.servlet.review;

import javax.ws.rs.Path;

/**
 * REST resource registered by the application; it has no endpoints.
 */
@Path("/rest/v28.1.0/review")
public class RESTReviewController {
}
