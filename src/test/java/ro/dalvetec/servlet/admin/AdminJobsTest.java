/*
 * Checks the administrator's licence and options pages against the application started with the
 * admin sign-in turned on. The sign-in points at a local OpenID Connect provider. Class setup runs
 * in a needed order: the data directory property is set first, then the provider starts so its
 * port is known, then the application is configured with that port. The static admin client keeps
 * cookies and follows redirects, so its first admin request passes through the provider's sign-in
 * and later requests reuse that session. The tests share this session and the saved options. Each
 * test therefore posts the options it relies on and sets them back by posting again at its end.
 */
package ro.dalvetec.servlet.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ro.dalvetec.servlet.WebappServerAccess;
import ro.dalvetec.stubs.oidc.StandInOidcProvider;

/**
 * The administrator's licence settings and options form, and the application sign-in they turn on,
 * with the administrator signed in through the OpenID Connect provider.
 */
public class AdminJobsTest {

  private static StandInOidcProvider provider;
  private static WebappServerAccess app;
  /**
   * Signed in on its first request to an admin page, following the sign-in's redirects.
   */
  private static final HttpClient admin = HttpClient.newBuilder().cookieHandler(new CookieManager())
      .followRedirects(HttpClient.Redirect.NORMAL).build();

  @BeforeClass
  public static void start() throws Exception {
    // Set before the application starts, and pointed at a fresh temporary directory on each run.
    System.setProperty("webapp.data.dir", Files.createTempDirectory("admin-data").toString());
    // Port 0 lets the provider take a free port, which getPort then reports for the application's
    // settings.
    provider = new StandInOidcProvider(0).start();
    app = WebappServerAccess.startWithAdminSignIn("http://127.0.0.1:" + provider.getPort());
  }

  @AfterClass
  public static void stop() throws Exception {
    app.stop();
    provider.stop();
    // Cleared so that later test classes in the same JVM do not inherit it.
    System.clearProperty("webapp.data.dir");
  }

  private static HttpResponse<String> get(HttpClient client, String path) throws Exception {
    // The client is a parameter, so the same helper serves the admin and fresh browsers, each with
    // its own cookie store.
    return client.send(HttpRequest.newBuilder(URI.create(app.base() + path)).build(), HttpResponse.BodyHandlers.ofString());
  }

  /**
   * Always sent as the admin; the form is not encoded here, so callers pass values that need no
   * escaping.
   */
  private static HttpResponse<String> post(String path, String form) throws Exception {
    return admin.send(HttpRequest.newBuilder(URI.create(app.base() + path))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
  }

  private static HttpClient browser() {
    // A new cookie store on each call stands for a new user without a session.
    return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
  }

  @Test
  public void licenceSettingsAreSavedWithoutSendingPasswordsBack() throws Exception {
    get(admin, "/admin/license");
    // The GET just before this makes the admin sign in, so this POST goes out with the admin
    // session already in the cookie store.
    String saved = post("/admin/license", "url=http://lic.invalid/a&user=ana&password=s3cret"
        + "&backupUrl=http://bk.invalid/b&backupUser=ion&backupPassword=b4ck").body();
    // Both passwords were posted but neither key appears, while licensing.server.type is "http"
    // even though the form did not send it.
    assertEquals("{\"configured\":true,\"savedFromAdminPage\":true,\"settings\":{"
        + "\"backup.licensing.server.url\":\"http://bk.invalid/b\",\"backup.licensing.server.user\":\"ion\","
        + "\"licensing.server.type\":\"http\",\"licensing.server.url\":\"http://lic.invalid/a\","
        + "\"licensing.server.user\":\"ana\"}}", saved);
    // A later GET gives back exactly the answer the POST returned.
    assertEquals(saved, get(admin, "/admin/license").body());

    // Without the administrator's sign-in, the sign-in is asked for.
    HttpResponse<String> anonymous = HttpClient.newHttpClient().send(
        HttpRequest.newBuilder(URI.create(app.base() + "/admin/license")).build(), HttpResponse.BodyHandlers.ofString());
    // newHttpClient keeps no cookies and follows no redirects, so the redirect to the sign-in
    // arrives unchanged.
    assertEquals(302, anonymous.statusCode());
  }

  @Test
  public void chosenProviderSignsUsersInUntilDisabled() throws Exception {
    String form = get(admin, "/admin/options").body();
    // At the start, the empty value is selected and shown as Disabled.
    assertTrue(form, form.contains("<option value=\"\" selected >Disabled</option>"));
    assertTrue(form, form.contains("<option value=\"stand-in\">Stand-in sign-in</option>"));
    // The answer to saving is the form drawn again with the new choice selected.
    form = post("/admin/options", "app-auth=stand-in").body();
    assertTrue(form, form.contains("<option value=\"stand-in\" selected >"));

    HttpClient user = browser();
    HttpResponse<String> editor = get(user, "/app/oxygen.html?url=a.xml");
    // A user without a session ends, after the redirects, on the authenticate page rather than the
    // editor page.
    assertEquals("/app/authenticate.html", editor.uri().getPath());
    assertEquals("{\"name\":\"stand-in\",\"displayName\":\"Stand-in sign-in\",\"icon\":null}",
        get(user, "/rest/app-authentication/provider").body());
    assertEquals("false", get(user, "/rest/app-authentication/show-admin-link").body());
    assertEquals("true", get(admin, "/rest/app-authentication/show-admin-link").body());
    // Before the user signs in, the REST call is refused.
    assertEquals(403, get(user, "/rest/v28.1.0/ai/isAiAccessAvailable/").statusCode());

    // The provider's sign-in; then the sign-in page returns to the saved page.
    assertEquals("/app/oxygen.html", get(user, "/rest/app-authentication/auth-redirect").uri().getPath());
    // Once auth-redirect has run the provider's sign-in, the same user's REST call is accepted.
    assertEquals(200, get(user, "/rest/v28.1.0/ai/isAiAccessAvailable/").statusCode());
    // The authenticate page now sends the user back to the page first asked for, keeping its query
    // url=a.xml.
    assertEquals("url=a.xml", get(user, "/app/authenticate.html").uri().getQuery());

    // Disabled: the administrator still reaches the form, and the sign-in page is skipped.
    form = post("/admin/options", "app-auth=").body();
    // An empty app-auth value turns the sign-in off, and the admin still gets the form back.
    assertTrue(form, form.contains("<option value=\"\" selected >Disabled</option>"));
    // A new browser with no session goes straight to the editor page.
    assertEquals("/app/oxygen.html", get(browser(), "/app/authenticate.html").uri().getPath());
    // With the sign-in turned off, the provider endpoint is not found.
    assertEquals(404, get(user, "/rest/app-authentication/provider").statusCode());
  }

  @Test
  public void savedProviderNoLongerInstalledShowsDisabledAndSignsNoOneIn() throws Exception {
    get(admin, "/admin/options");
    String form = post("/admin/options", "app-auth=gone").body();
    // A saved name that matches no installed provider is listed under its own name, selected and
    // disabled.
    assertTrue(form, form.contains("<option value=\"gone\" selected disabled>gone</option>"));
    assertFalse(form, form.contains("selected >Disabled"));
    // The unknown provider signs no one in, so the authenticate page is skipped.
    assertEquals("/app/oxygen.html", get(browser(), "/app/authenticate.html").uri().getPath());
    // Posts an empty form so the unknown provider does not stay saved for the tests that follow.
    post("/admin/options", "");
  }
}
