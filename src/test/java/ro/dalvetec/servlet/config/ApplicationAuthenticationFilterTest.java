/*
 * Starts the application with the webapp.app-auth property naming the nested provider, and checks
 * which requests the application authentication filter lets through. The provider signs in any
 * request that carries X-Test-User by storing a user under the request's session id. Sessions are
 * carried by passing the JSESSIONID cookie back as a header, and redirects are not followed, so
 * 307 answers and their Location values are checked directly. A 404 answer means the request got
 * past the filter, while 403 means the filter refused it.
 */
package ro.dalvetec.servlet.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.dalvetec.ecss.extensions.api.webapp.access.InternalWebappPluginWorkspace;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.UserContext;
import ro.dalvetec.ecss.webapp.auth.ApplicationAuthenticationProvider;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.servlet.WebappServerAccess;

/**
 * The branches of the application authentication filter, with a provider installed and active.
 */
public class ApplicationAuthenticationFilterTest {

  /**
   * The provider: it signs in, without sending the browser anywhere, a request that names its
   * user in the "X-Test-User" header.
   */
  public static class HeaderProvider implements ApplicationAuthenticationProvider {
    @Override
    public String getName() {
      return "header";
    }

    @Override
    public String getDisplayName() {
      return "Header";
    }

    @Override
    public boolean authenticateWithoutRedirect(UserContext userContext, String pathWithQuery) {
      // Header names are matched without regard to case, as HTTP header names are; for example,
      // "x-test-user: ann" gives "ann", and the first match wins.
      String user = userContext.getHeaders().entrySet().stream()
          .filter(h -> h.getKey().equalsIgnoreCase("X-Test-User")).map(h -> h.getValue()).findFirst().orElse(null);
      // Stores, under the request's session id, a user given as a lambda that returns the header
      // value.
      if (user != null) {
        ((InternalWebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace())
            .getApplicationAuthenticationManager().getApplicationUserStore()
            .putApplicationUser(userContext.getSessionId(), () -> user);
      }
      // Only a request that carries the header is signed in; any other request is left for the
      // filter to decide.
      return user != null;
    }

    @Override
    public String getIcon() {
      // Relative to the /app/ pages, this names /header-icon.png, which the filter lets through
      // without a user.
      return "../header-icon.png";
    }

    @Override
    public String getCallbackPath() {
      // Relative to the /app/ pages, this names /header-callback, whose subpaths the filter lets
      // through without a user.
      return "../header-callback";
    }
  }

  private static WebappServerAccess app;

  @BeforeClass
  public static void startApplication() throws Exception {
    // Set to the provider's name before the application starts, and cleared only after it stops.
    System.setProperty("webapp.app-auth", "header");
    app = WebappServerAccess.start();
  }

  @AfterClass
  public static void stopApplication() throws Exception {
    app.stop();
    System.clearProperty("webapp.app-auth");
  }

  @Test
  public void unauthenticatedRestRequestIsRefused() throws Exception {
    // With no session and no header, the REST call is refused rather than redirected.
    assertEquals(403, app.get("/rest/v28.1.0/ai/isAiAccessAvailable/").statusCode());
  }

  @Test
  public void unauthenticatedEditorPageGoesToAuthenticatePageAndBack() throws Exception {
    HttpResponse<String> editor = app.get("/app/oxygen.html?url=a.xml");
    // The editor page is redirected to the authenticate page, and a session cookie is set that
    // later requests in this test carry.
    assertEquals(307, editor.statusCode());
    assertEquals("authenticate.html", editor.headers().firstValue("Location").orElse(null));
    String cookie = WebappServerAccess.sessionCookie(editor);
    assertNotNull(cookie);

    // The authenticate page may be loaded without a user.
    assertEquals(404, app.get("/app/authenticate.html", "Cookie", cookie).statusCode());
    // The provider's callback and icon pass too; other paths do not.
    assertEquals(404, app.get("/header-callback/done", "Cookie", cookie).statusCode());
    assertEquals(404, app.get("/header-icon.png", "Cookie", cookie).statusCode());
    // In the same session, a path that is neither the callback nor the icon is refused.
    assertEquals(403, app.get("/other.png", "Cookie", cookie).statusCode());
  }

  @Test
  public void silentSignInLetsTheUserThrough() throws Exception {
    HttpResponse<String> editor = app.get("/app/oxygen.html?url=a.xml", "X-Test-User", "ann");
    // Passed the filter: no page is served in this project, so 404.
    assertEquals(404, editor.statusCode());
    String cookie = WebappServerAccess.sessionCookie(editor);

    // The session cookie from the silent sign-in is now enough for the REST call.
    assertEquals(200, app.get("/rest/v28.1.0/ai/isAiAccessAvailable/", "Cookie", cookie).statusCode());
    HttpResponse<String> authPage = app.get("/app/authenticate.html", "Cookie", cookie);
    assertEquals(307, authPage.statusCode());
    // No page was saved before the sign-in, so the authenticate page sends the user to the editor
    // page with the provider's display name.
    assertEquals("oxygen.html?fileServerName=Header", authPage.headers().firstValue("Location").orElse(null));
  }

  @Test
  public void signedInUserIsSentBackToTheSavedPage() throws Exception {
    // This first request has no header, so the asked page and its query are kept for the new
    // session.
    String cookie = WebappServerAccess.sessionCookie(app.get("/app/template-chooser.html?x=1"));
    // Signs in on the same session while asking for another page.
    app.get("/app/oxygen.html", "Cookie", cookie, "X-Test-User", "bob");

    HttpResponse<String> authPage = app.get("/app/authenticate.html", "Cookie", cookie);
    assertEquals(307, authPage.statusCode());
    // The user returns to the page saved before the sign-in, not to the page visited while signing
    // in.
    assertEquals("template-chooser.html?x=1", authPage.headers().firstValue("Location").orElse(null));
  }

  @Test
  public void signedInUserIsNoAdministrator() throws Exception {
    String cookie = WebappServerAccess.sessionCookie(app.get("/app/oxygen.html", "X-Test-User", "ann"));
    // An application user gets 403 on the admin page rather than the admin sign-in.
    assertEquals(403, app.get("/admin/options", "Cookie", cookie).statusCode());
  }
}
