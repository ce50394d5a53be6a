package ro.dalvetec.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the web application, over HTTP against the application started from its web.xml.
 */
public class WebappJobsTest {

  private static WebappServer app;

  @BeforeClass
  public static void startApplication() throws Exception {
    System.setProperty("webapp.ai.access", "ro.dalvetec.stubs.ai.StandInAIAccess");
    app = new WebappServer().start();
  }

  @AfterClass
  public static void stopApplication() throws Exception {
    app.stop();
    System.clearProperty("webapp.ai.access");
  }

  @Test
  public void startsWithoutErrors() throws Exception {
    // The message shows whatever errors were gathered if any were.
    assertTrue(app.server.isStarted());
    assertEquals(200, app.get("/rest/v28.1.0/ai/isAiAccessAvailable/").statusCode());
    assertTrue(app.errors.toString(), app.errors.isEmpty());
  }

  @Test
  public void restRequestGetsSessionWithInternalId() throws Exception {
    // The document lookup asks for the session id, so the lazy session is created.
    HttpResponse<String> rest = app.post("/rest/v28.1.0/styles/set/doc1.1", "application/x-www-form-urlencoded", "");
    // This REST call looks a document up, and that alone must have made a session and set its
    // cookie.
    String cookie = WebappServer.sessionCookie(rest);
    assertNotNull(cookie);

    String internalId = app.get("/test-session/id", "Cookie", cookie).body();
    // The internal id is 20 to 26 characters of 0-9 and a-v, the 32 digits of base 32, and differs
    // from the cookie's JSESSIONID value.
    assertTrue(internalId, internalId.matches("[0-9a-v]{20,26}"));
    assertNotEquals(cookie.substring("JSESSIONID=".length()), internalId);
  }

  @Test
  public void supersededSessionGetsReloadAnswer() throws Exception {
    String oldCookie = WebappServer.sessionCookie(app.get("/test-session/id"));
    String internalId = app.get("/test-session/id", "Cookie", oldCookie).body();

    // The supersede page answers a new cookie for a new session.
    HttpResponse<String> superseding = app.get("/test-session/supersede", "Cookie", oldCookie);
    String newCookie = WebappServer.sessionCookie(superseding);
    assertNotEquals(oldCookie, newCookie);
    // The new session keeps the internal id, so the user's documents stay with it.
    assertEquals(internalId, app.get("/test-session/id", "Cookie", newCookie).body());

    // The old cookie on a REST call gets a 400 JSON answer of type session-invalidated.
    HttpResponse<String> rest = app.get("/rest/v28.1.0/ai/isAiAccessAvailable/", "Cookie", oldCookie);
    assertEquals(400, rest.statusCode());
    assertEquals("application/json", rest.headers().firstValue("Content-Type").orElse(null));
    assertTrue(rest.body(), rest.body().contains("\"type\":\"session-invalidated\""));

    // On an HTML page it gets a 200 page that reloads itself.
    HttpResponse<String> page = app.get("/app/oxygen.html", "Cookie", oldCookie);
    assertEquals(200, page.statusCode());
    assertTrue(page.body(), page.body().contains("window.location.reload()"));
  }

  @Test
  public void authenticatePageRedirectsToEditorWithoutProvider() throws Exception {
    // Without an authentication provider the page answers a 307 to the editor page.
    HttpResponse<String> response = app.get("/app/authenticate.html");
    assertEquals(307, response.statusCode());
    assertEquals("oxygen.html", response.headers().firstValue("Location").orElse(null));
  }

  @Test
  public void resourceErrorComesBackAsJson() throws Exception {
    // File URLs are not enabled in this class, so a file: URL is a 400 with a JSON body of type
    // io_error.
    HttpResponse<String> response = app.post("/rest/v28.1.0/dita/project/",
        "application/x-www-form-urlencoded", "url=file%3A%2F%2F%2Ftmp%2Fproject.xml");
    assertEquals(400, response.statusCode());
    assertEquals("application/json", response.headers().firstValue("Content-Type").orElse(null));
    assertEquals("{\"type\":\"io_error\",\"message\":\"file protocol is disabled\"}", response.body());
  }

  @Test
  public void largeAnswerIsGzipped() throws Exception {
    // About 3000 copies of an 11-character paragraph make a template of over 33,000 characters;
    // gzip must bring the body under a tenth of that.
    String template = "<topic id='t'><body>" + "<p>para</p>".repeat(3000) + "</body></topic>";
    String body = "{\"templateDescription\":\"topic\",\"userPrompt\":\"cats\",\"templateContent\":\"" + template + "\"}";
    HttpResponse<byte[]> response = app.client.send(HttpRequest.newBuilder(app.uri("/rest/v28.1.0/ai/expandFileTemplate/"))
        .header("Content-Type", "application/json").header("Accept-Encoding", "gzip")
        .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofByteArray());
    assertEquals(200, response.statusCode());
    assertEquals("gzip", response.headers().firstValue("Content-Encoding").orElse(null));
    assertTrue(response.body().length < template.length() / 10);
    String text = new String(new GZIPInputStream(new ByteArrayInputStream(response.body())).readAllBytes(),
        StandardCharsets.UTF_8);
    // Only the end is compared, so text put before the template in the answer is not checked.
    assertTrue(text.endsWith(template));
  }

  @Test
  public void htmlPagesGetSessionEagerlyRestCallsLazily() throws Exception {
    // An HTML page gets a session at once, while a REST call that looks up no document gets none,
    // and its answer is marked never to be cached.
    assertNotNull(WebappServer.sessionCookie(app.get("/app/oxygen.html")));
    HttpResponse<String> rest = app.get("/rest/v28.1.0/ai/isAiAccessAvailable/");
    assertNull(WebappServer.sessionCookie(rest));
    assertEquals("no-cache, no-store, must-revalidate, max-age=1",
        rest.headers().firstValue("Cache-Control").orElse(null));
  }

  @Test
  public void collaborationSocketOfUnknownRoomIsClosed() throws Exception {
    // Completed from onClose with the close code the client saw.
    CompletableFuture<Integer> closeCode = new CompletableFuture<>();
    ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
      @Override
      public void onOpen(Session session, EndpointConfig config) {
        // The server closes it.
      }

      @Override
      public void onClose(Session session, CloseReason closeReason) {
        closeCode.complete(closeReason.getCloseCode().getCode());
      }
    }, ClientEndpointConfig.Builder.create().build(),
        URI.create("ws://127.0.0.1:" + app.port + "/ws/collaboration/room1/2/doc1.1"));
    // The server closes it with 1017; Jetty does not send codes of the reserved range 1016-2999,
    // so the client sees the connection dropped (1006).
    assertEquals(1006, (int) closeCode.get(10, TimeUnit.SECONDS));
  }

  @Test
  public void unknownCookieIsTreatedAsNoSession() throws Exception {
    // An unknown session cookie is handled as if none were sent: 200 and true, not
    // session-invalidated.
    HttpResponse<String> response = app.get("/rest/v28.1.0/ai/isAiAccessAvailable/", "Cookie", "JSESSIONID=unknown");
    assertEquals(200, response.statusCode());
    assertEquals("true", response.body());
  }
}
