package ro.dalvetec.servlet;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.cache.NoCache;

import ro.dalvetec.ecss.webapp.auth.ApplicationAuthenticationProvider;
import ro.dalvetec.servlet.admin.ApplicationAuthenticationProviderManager;
import ro.dalvetec.servlet.config.AuthTrackingFilter;

/**
 * What the sign-in page (<code>/app/authenticate.html</code>) asks: the active application
 * authentication provider, the way to its sign-in and whether the administrators' link shows.
 */
@Path("/rest/app-authentication")
public class RESTApplicationAuthentication {

  /**
   * @return The name, display name and icon of the active provider.
   */
  @GET
  @Path("provider")
  @NoCache
  @Produces(MediaType.APPLICATION_JSON)
  public Map<String, String> getProvider() {
    // With no active provider this throws NotFoundException. The client then gets 404 instead of a
    // map of nulls.
    ApplicationAuthenticationProvider provider = getActiveProvider();
    // LinkedHashMap keeps insertion order, so the JSON lists name, displayName and icon in that
    // order.
    Map<String, String> answer = new LinkedHashMap<>();
    answer.put("name", provider.getName());
    answer.put("displayName", provider.getDisplayName());
    answer.put("icon", provider.getIcon());
    return answer;
  }

  /**
   * Sends the browser to the provider's sign-in, its callback path, which is relative to the
   * sign-in page.
   */
  @GET
  @Path("auth-redirect")
  @NoCache
  public Response redirectToProvider(@Context HttpServletRequest request) {
    // URIs are resolved against the sign-in page. With context path "/ctx" and callback path
    // "oauth/start", the redirect goes to "/ctx/app/oauth/start". A callback path starting with
    // "/" drops the context path.
    URI signInPage = URI.create(request.getContextPath() + "/app/authenticate.html");
    // temporaryRedirect answers 307, so the browser repeats the same GET at the new location.
    return Response.temporaryRedirect(signInPage.resolve(getActiveProvider().getCallbackPath())).build();
  }

  /**
   * @return <code>true</code> if the request comes from a signed-in administrator.
   */
  @GET
  @Path("show-admin-link")
  @NoCache
  @Produces(MediaType.APPLICATION_JSON)
  public boolean isShowAdminLink(@Context HttpServletRequest request) {
    return AuthTrackingFilter.isAdminAuthenticated(request);
  }

  private static ApplicationAuthenticationProvider getActiveProvider() {
    return ApplicationAuthenticationProviderManager.getActiveAuthProvider()
        .orElseThrow(() -> new NotFoundException("No application authentication provider is active."));
  }
}
