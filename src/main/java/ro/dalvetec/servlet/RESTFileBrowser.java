package ro.dalvetec.servlet;

import javax.ws.rs.Path;

/**
 * REST resource registered by the application; its endpoints are added with the job that needs them.
 */
@Path("/rest/v28.1.0/files")
public class RESTFileBrowser {
}
