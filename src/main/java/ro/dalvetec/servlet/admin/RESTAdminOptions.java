/*
 * Serves the admin options page as a bare HTML form and saves the provider chosen in it. Both
 * requests end with the same form, rendered from the manager's current choice and the installed
 * providers, so a post shows the page again with the new selection.
 */
package ro.dalvetec.servlet.admin;

import java.io.IOException;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.cache.NoCache;

import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.servlet.errors.UserReadableException;

/**
 * The administrator's options form: the application authentication provider.
 */
@Path("/admin/options")
@RolesAllowed("admin")
public class RESTAdminOptions {

  @GET
  @NoCache
  @Produces(MediaType.TEXT_HTML)
  public String getOptionsForm() {
    StringBuilder form = new StringBuilder("<form method=\"post\">");
    // The renderer gets the builder, so whatever it appends lands between the opening form tag and
    // the submit button; the workspace must be a WebappPluginWorkspace or the cast fails.
    new ApplicationAuthenticationOptionRenderer(
        ApplicationAuthenticationProviderManager.getChosenProviderName(),
        ((WebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace()).getResourceBundle(),
        form,
        ApplicationAuthenticationProviderManager.getInstalledProviders()).render();
    return form.append("<input type=\"submit\"></form>").toString();
  }

  /**
   * Saves the options. An empty provider (the "Disabled" entry) or none (a disabled selector)
   * disables application authentication.
   */
  @POST
  @NoCache
  @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
  @Produces(MediaType.TEXT_HTML)
  public String saveOptions(@FormParam(ApplicationAuthenticationOptionRenderer.SELECT_NAME) @DefaultValue("") String provider) {
    try {
      ApplicationAuthenticationProviderManager.saveChosenProvider(provider);
    } catch (IOException e) {
      // The I/O error's message is passed on in a UserReadableException; the saved choice changes
      // only after a successful write, so a failure leaves the previous one in place.
      throw new UserReadableException(e.getMessage());
    }
    // saveChosenProvider has already set the saved choice, so an empty provider renders as
    // disabled instead of falling back to the webapp.app-auth setting.
    return getOptionsForm();
  }
}
