package ro.dalvetec.servlet.admin;

import javax.ws.rs.Path;

/**
 * REST resource registered by the application under its path; it declares no endpoints.
 */
@Path("/admin/ping")
public class RESTAdminPing {
}
