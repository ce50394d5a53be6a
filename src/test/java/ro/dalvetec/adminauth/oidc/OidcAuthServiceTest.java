/*
 * Runs the web app against a local OpenID Connect provider and walks the admin sign-in one HTTP
 * hop at a time with java.net.http clients. One provider and one app are shared by every test in
 * the class: start launches the provider first, because the app is configured with the provider's
 * address. Each test builds its own client with its own CookieManager, so sessions never leak
 * between tests. Redirects are never followed automatically, which lets each 302 and its Location
 * header be checked before the next hop is sent by hand.
 */
package ro.dalvetec.adminauth.oidc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.dalvetec.servlet.WebappServerAccess;
import ro.dalvetec.stubs.oidc.StandInOidcProvider;

/**
 * Administrators' sign-in with an OpenID Connect provider, configured in shiro.ini.
 */
public class OidcAuthServiceTest {

  private static StandInOidcProvider provider;
  private static WebappServerAccess app;
  private static String base;

  @BeforeClass
  public static void start() throws Exception {
    // Port 0 is passed in, and the real port is always read back through getPort, both for the
    // app's configuration and for the URL checks below.
    provider = new StandInOidcProvider(0).start();
    app = WebappServerAccess.startWithAdminSignIn("http://127.0.0.1:" + provider.getPort());
    base = app.base();
  }

  @AfterClass
  public static void stop() throws Exception {
    // The app is stopped before the provider it points to.
    app.stop();
    provider.stop();
  }

  private static HttpResponse<String> get(HttpClient client, String url) throws Exception {
    return client.send(HttpRequest.newBuilder(URI.create(url)).GET().build(), HttpResponse.BodyHandlers.ofString());
  }

  private static String sessionId(HttpClient browser) {
    // Reads JSESSIONID from the client's own cookie store. The cast holds only for clients built
    // with a CookieManager, and findFirst().get() throws if the server has not yet set that
    // cookie, so call it only after a request that started a session.
    return ((CookieManager) browser.cookieHandler().get()).getCookieStore().getCookies().stream()
        .filter(cookie -> cookie.getName().equals("JSESSIONID")).findFirst().get().getValue();
  }

  private static String location(HttpResponse<?> response) {
    // An empty string when there is no Location header, so the endsWith and startsWith checks fail
    // with a readable message instead of throwing.
    return response.headers().firstValue("Location").orElse("");
  }

  @Test
  public void adminSignsInThroughTheProviderAndGoesBackToTheSavedPage() throws Exception {
    HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager())
        .followRedirects(HttpClient.Redirect.NEVER).build();

    // Unauthenticated, the admin page answers 302 to the OIDC redirect endpoint; the test later
    // expects to land back on this same page.
    HttpResponse<String> admin = get(browser, base + "/admin/settings");
    assertEquals(302, admin.statusCode());
    assertTrue(location(admin), location(admin).endsWith("/admin-login/oidc/redirect"));

    HttpResponse<String> redirect = get(browser, base + "/admin-login/oidc/redirect");
    assertEquals(302, redirect.statusCode());
    assertTrue(location(redirect), location(redirect).startsWith("http://127.0.0.1:" + provider.getPort() + "/authorize?"));

    // The provider answers the authorize URL with a direct redirect back to the callback carrying
    // a code, with no login form in between.
    HttpResponse<String> authorize = get(browser, location(redirect));
    assertTrue(location(authorize), location(authorize).startsWith(base + "/admin-login/oidc/callback?code="));

    // Captured before the callback, because a successful sign-in is expected to replace the
    // session id.
    String oldSession = sessionId(browser);
    HttpResponse<String> callback = get(browser, location(authorize));
    assertEquals(302, callback.statusCode());
    assertTrue(location(callback), location(callback).endsWith("/admin/settings"));
    // The sign-in moved the session to a new id; the old cookie now gets the reload answer.
    assertNotEquals(oldSession, sessionId(browser));
    // A separate client with no cookie store sends the old id by hand, so the browser's new cookie
    // cannot mask the result.
    HttpResponse<String> stale = HttpClient.newHttpClient().send(
        HttpRequest.newBuilder(URI.create(base + "/rest/v28.1.0/ai/isAiAccessAvailable/"))
            .header("Cookie", "JSESSIONID=" + oldSession).GET().build(), HttpResponse.BodyHandlers.ofString());
    assertTrue(stale.body(), stale.body().contains("\"type\":\"session-invalidated\""));

    // Signed in: no second trip to the provider, and the admin pages pass Shiro (none is served here).
    assertEquals(204, get(browser, base + "/admin-login/oidc/redirect").statusCode());
    // A 404 rather than a 302 shows that Shiro let the request through.
    assertEquals(404, get(browser, base + "/admin/settings").statusCode());
  }

  @Test
  public void callbackWithWrongStateIsRefused() throws Exception {
    // The two requests set up a session with saved OIDC state, so the forged callbacks below are
    // judged against real state rather than a missing session.
    HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager())
        .followRedirects(HttpClient.Redirect.NEVER).build();
    get(browser, base + "/admin/settings");
    get(browser, base + "/admin-login/oidc/redirect");

    assertEquals(400, get(browser, base + "/admin-login/oidc/callback?code=x&state=forged").statusCode());
    // A provider error reply with no code is refused with the same 400.
    assertEquals(400, get(browser, base + "/admin-login/oidc/callback?error=access_denied").statusCode());
  }

  @Test
  public void providerNameIsShown() throws Exception {
    HttpClient browser = HttpClient.newHttpClient();
    // Needs no session, so a plain client without a cookie store is enough.
    HttpResponse<String> response = get(browser, base + "/admin-login/oidc/oidc-provider");
    assertEquals(200, response.statusCode());
    assertEquals("Example", response.body());
  }
}
