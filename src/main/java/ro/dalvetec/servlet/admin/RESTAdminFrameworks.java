package ro.dalvetec.servlet.admin;

import javax.ws.rs.Path;

/**
 * REST resource registered by the application; its endpoints are added with the job that needs them.
 */
@Path("/admin/frameworks")
public class RESTAdminFrameworks {
}
