package ro.dalvetec.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import ro.dalvetec.servlet.config.SessionFilter;
import ro.dalvetec.servlet.errors.SessionExpiredException;

/**
 * Documents opened, reloaded, saved and disposed over HTTP; they live on a file server on 127.0.0.1.
 */
public class DocumentsOverHttpTest {

  /**
   * The rule makes the temporary folder before start runs and deletes it after stop, so docs and
   * data vanish with the class.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private static final String FORM = "application/x-www-form-urlencoded";
  /**
   * Static and shared by every test; set once in start and used until stop.
   */
  private static WebappServer app;
  private static DocumentFileServer files;
  private static File docs;
  private static File dataDir;

  @BeforeClass
  public static void start() throws Exception {
    // docs is what the file server serves; dataDir is kept apart from it so the refusal tests can
    // put files there that must not be opened.
    docs = folder.newFolder("docs");
    dataDir = folder.newFolder("data");
    // Set before the application starts.
    System.setProperty("webapp.data.dir", dataDir.getPath());
    System.setProperty("webapp.file-protocol.enabled", "true");
    System.setProperty("webapp.ai.access", "ro.dalvetec.stubs.ai.StandInAIAccess");
    // Port 0 lets the system pick a free port; start reads the bound port back from the connector,
    // and url() builds addresses from it.
    files = new DocumentFileServer().start(docs, 0);
    app = new WebappServer().start();
  }

  @AfterClass
  public static void stop() throws Exception {
    // The application is stopped before the file server it reads documents from.
    app.stop();
    files.tomcat.stop();
    System.clearProperty("webapp.data.dir");
    System.clearProperty("webapp.file-protocol.enabled");
    System.clearProperty("webapp.ai.access");
  }

  /**
   * Each call makes a new session, so a test's documents are not seen through another test's
   * cookie.
   */
  private static String session() throws Exception {
    return WebappServer.sessionCookie(app.get("/test-session/id"));
  }

  /**
   * Sends a form body with the session cookie; path is taken from the application root.
   */
  private static HttpResponse<String> post(String cookie, String path, String form) throws Exception {
    return app.post(path, FORM, form, "Cookie", cookie);
  }

  private static JsonNode json(HttpResponse<String> response) throws Exception {
    return new ObjectMapper().readTree(response.body());
  }

  /**
   * Fails with the response body as the message unless the open answers 200; the tests read id,
   * disposeId, document, contentType and isDocumentEditable from the returned JSON.
   */
  private static JsonNode open(String cookie, String url) throws Exception {
    HttpResponse<String> response = post(cookie, "/rest/v28.1.0/doc/open", "url=" + WebappServer.param(url));
    assertEquals(response.body(), 200, response.statusCode());
    return json(response);
  }

  /**
   * Overwrites any earlier file of the same name in docs.
   */
  private static File doc(String name, String xml) throws Exception {
    File file = new File(docs, name);
    Files.writeString(file.toPath(), xml);
    return file;
  }

  @Test
  public void openEditSaveReloadDispose() throws Exception {
    File file = doc("notes.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<notes><note>buy milk</note></notes>");
    String cookie = session();
    JsonNode info = open(cookie, files.url("notes.xml"));
    String id = info.get("id").asText();
    assertTrue(info.toString(), info.get("document").asText().contains("<note>buy milk</note>"));
    assertTrue(info.get("isDocumentEditable").asBoolean());

    // find answers one highlight per match, and milk occurs once in the text.
    assertEquals(1, json(post(cookie, "/rest/v28.1.0/findreplace/find/" + id + "/", "text=milk")).size());
    post(cookie, "/rest/v28.1.0/findreplace/replaceAll/" + id + "/", "textToFind=milk&textToReplace=bread");
    // After a save the document counts as unmodified, and the replacement has reached the file on
    // the file server.
    JsonNode report = json(post(cookie, "/rest/v28.1.0/edit/" + id + "/save", ""));
    assertFalse(report.toString(), report.get("documentUpdate").get("modified").asBoolean());
    assertTrue(Files.readString(file.toPath()).contains("<note>buy bread</note>"));

    // Reload answers the saved text, and canUndo stays true, so the undo history outlives the
    // reload.
    JsonNode reloaded = json(post(cookie, "/rest/v28.1.0/edit/" + id + "/reload", ""));
    assertTrue(reloaded.get("content").asText().contains("buy bread"));
    assertTrue(reloaded.get("canUndo").asBoolean());

    // Dispose is addressed by the disposeId from the open answer, not by the document id, and
    // answers 204.
    assertEquals(204, post(cookie, "/rest/v28.1.0/doc/dispose/" + info.get("disposeId").asText(), "").statusCode());
    HttpResponse<String> afterDispose = post(cookie, "/rest/v28.1.0/edit/" + id + "/reload", "");
    // A disposed document's id is answered like an expired session: 400 with type session-expired.
    assertEquals(400, afterDispose.statusCode());
    assertEquals("session-expired", json(afterDispose).get("type").asText());
  }

  @Test
  public void saveAsWritesTheNewUrl() throws Exception {
    doc("a.xml", "<a>text</a>");
    String cookie = session();
    String id = open(cookie, files.url("a.xml")).get("id").asText();
    // saveAs writes the current content to a URL that did not exist before, byte for byte as
    // opened.
    assertEquals(200, post(cookie, "/rest/v28.1.0/edit/" + id + "/saveAs", "url=" + WebappServer.param(files.url("b.xml"))).statusCode());
    assertEquals("<a>text</a>", Files.readString(new File(docs, "b.xml").toPath()));
  }

  @Test
  public void fileChangedOnServerIsNotOverwritten() throws Exception {
    // The first save succeeds and leaves the file with a new tag; writing the file directly
    // changes its tag again, and since the file server does not cache, the next save's If-Match no
    // longer matches and the file server answers 412.
    File file = doc("c.xml", "<c>one</c>");
    String cookie = session();
    String id = open(cookie, files.url("c.xml")).get("id").asText();
    post(cookie, "/rest/v28.1.0/findreplace/replaceAll/" + id + "/", "textToFind=one&textToReplace=two");
    assertEquals(200, post(cookie, "/rest/v28.1.0/edit/" + id + "/save", "").statusCode());
    post(cookie, "/rest/v28.1.0/findreplace/replaceAll/" + id + "/", "textToFind=two&textToReplace=three");
    Files.writeString(file.toPath(), "<c>changed elsewhere</c>");
    assertEquals(412, post(cookie, "/rest/v28.1.0/edit/" + id + "/save", "").statusCode());
    // A second save is refused too, so a refused save does not take over the tag of the file
    // changed elsewhere.
    assertEquals(412, post(cookie, "/rest/v28.1.0/edit/" + id + "/save", "").statusCode());
    // Neither refused save touched the file.
    assertEquals("<c>changed elsewhere</c>", Files.readString(file.toPath()));
  }

  @Test
  public void filesThatAreNotXmlComeWithTheirContent() throws Exception {
    // Plain text and malformed XML are still opened: contentType tells them apart and document
    // carries the raw text unchanged.
    doc("list.txt", "eggs");
    doc("broken.xml", "<a><b></a>");
    String cookie = session();
    JsonNode text = open(cookie, files.url("list.txt"));
    assertEquals("text/plain; charset=utf-8", text.get("contentType").asText());
    assertEquals("eggs", text.get("document").asText());
    JsonNode broken = open(cookie, files.url("broken.xml"));
    assertEquals("text/broken-xml", broken.get("contentType").asText());
    assertEquals("<a><b></a>", broken.get("document").asText());
  }

  @Test
  public void missingAndUnreadableUrls() throws Exception {
    String cookie = session();
    HttpResponse<String> missing = post(cookie, "/rest/v28.1.0/doc/open", "url=" + WebappServer.param(files.url("none.xml")));
    // The file server's 404 comes back as a 404 with a readable JSON message.
    assertEquals(404, missing.statusCode());
    assertEquals("The resource was not found.", json(missing).get("message").asText());
    // A URL with a scheme nothing can read is a 400 with type io_error rather than a server error.
    HttpResponse<String> unreadable = post(cookie, "/rest/v28.1.0/doc/open", "url=nosuch%3A%2F%2Fx");
    assertEquals(400, unreadable.statusCode());
    assertEquals("io_error", json(unreadable).get("type").asText());
  }

  @Test
  public void dataFolderIsNotServedAsFileUrl() throws Exception {
    // With file URLs enabled, a file: URL into the data folder is refused with 400 and Permission
    // denied., while a file: URL into docs opens with 200 in the same way.
    File secret = new File(dataDir, "secret.xml");
    Files.writeString(secret.toPath(), "<secret/>");
    HttpResponse<String> refused = post(session(), "/rest/v28.1.0/doc/open", "url=" + WebappServer.param(secret.toURI().toString()));
    assertEquals(400, refused.statusCode());
    assertTrue(refused.body(), refused.body().contains("Permission denied."));
    assertEquals(200, post(session(), "/rest/v28.1.0/doc/open",
        "url=" + WebappServer.param(doc("open.xml", "<open/>").toURI().toString())).statusCode());
  }

  @Test
  public void dataFolderIsRefusedWhileAnotherThreadChecksAFileUrl() throws Exception {
    // Another thread is held in the middle of opening a file URL while this thread asks for a file
    // in the data folder; the refusal must hold even with that other check still running.
    File secret = new File(dataDir, "secret2.xml");
    Files.writeString(secret.toPath(), "<secret/>");
    URL other = doc("other.xml", "<other/>").toURI().toURL();
    // checking is counted down once the other thread reaches its class loader; answered lets that
    // thread go on.
    CountDownLatch checking = new CountDownLatch(1);
    CountDownLatch answered = new CountDownLatch(1);
    Thread opener = new Thread(() -> {
      try {
        other.openConnection();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    });
    // The other thread's check waits in its class loader until the request is answered.
    opener.setContextClassLoader(new ClassLoader(DocumentsOverHttpTest.class.getClassLoader()) {
      @Override
      public Class<?> loadClass(String name) throws ClassNotFoundException {
        checking.countDown();
        try {
          // The wait is bounded to 10 seconds so the thread cannot hang the test if answered is
          // never counted down.
          answered.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          // Keeps the interrupt visible to the rest of the thread instead of swallowing it.
          Thread.currentThread().interrupt();
        }
        return super.loadClass(name);
      }
    });
    opener.start();
    try {
      // The request is sent only once the other thread is inside its check; false here means its
      // class loader was never asked within 10 seconds.
      assertTrue(checking.await(10, TimeUnit.SECONDS));
      assertEquals(400, post(session(), "/rest/v28.1.0/doc/open", "url=" + WebappServer.param(secret.toURI().toString())).statusCode());
    } finally {
      // In finally so the other thread ends even when an assertion fails; join waits for it before
      // the next test.
      answered.countDown();
      opener.join();
    }
  }

  @Test
  public void endOfSessionDisposesItsDocuments() throws Exception {
    doc("d.xml", "<d/>");
    String cookie = session();
    String id = open(cookie, files.url("d.xml")).get("id").asText();
    // Ending the session through the test-session/end page must dispose its documents, so the
    // direct cache lookup throws SessionExpiredException.
    app.get("/test-session/end", "Cookie", cookie);
    try {
      ServletDocumentModelCache.getInstance().getDocumentModelByIdUnchecked(id);
      // Reached only when the lookup still found the document.
      throw new AssertionError("still open");
    } catch (SessionExpiredException expected) {
      // Disposed.
    }
  }

  @Test
  public void editEndpointsLetTheDocumentGo() throws Exception {
    doc("e.xml", "<e/>");
    String cookie = session();
    String id = open(cookie, files.url("e.xml")).get("id").asText();
    // The internal session id, not the cookie value, is what SessionFilter's thread local holds,
    // so the controller called below in this thread acts for this session.
    String internalId = app.get("/test-session/id", "Cookie", cookie).body();
    SessionFilter.SESSION_ID_THREAD_LOCAL.set(() -> internalId);
    try {
      // Called directly rather than over HTTP, so afterwards this thread can be checked for
      // documents it still holds locked.
      new RESTDocumentControllers().documentController(id).reload();
      assertTrue(ServletDocumentModelCache.getInstance().getLockedDocumentsByCurrentThread().isEmpty());
    } finally {
      // Removed in finally so the session id does not stay on this thread for later tests.
      SessionFilter.SESSION_ID_THREAD_LOCAL.remove();
    }
  }

  @Test
  public void attachedFileReachesTheAiService() throws Exception {
    String attached = Base64.getUrlEncoder().withoutPadding().encodeToString("fresh milk".getBytes(StandardCharsets.UTF_8));
    String body = "{\"templateDescription\":\"t\",\"templateContent\":\"<t/>\","
        + "\"userPrompt\":\"about ${attach(attach://list.txt)}\",\"attachedFilesMap\":{\"list.txt\":\"" + attached + "\"}}";
    // Sent without a cookie, so the AI endpoint works without a session.
    HttpResponse<String> answer = app.post("/rest/v28.1.0/ai/expandFileTemplate/", "application/json", body);
    assertEquals("<!-- about fresh milk -->\n<t/>", answer.body());
  }

  @Test
  public void uploadErrorsAreReadable() throws Exception {
    // A JDK HTTP server on a free port that answers every upload with 413 and no body.
    HttpServer tooLarge = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    tooLarge.createContext("/", exchange -> {
      // The body is read in full before answering so the client can finish sending it.
      exchange.getRequestBody().readAllBytes();
      exchange.sendResponseHeaders(413, -1);
      exchange.close();
    });
    tooLarge.start();
    try {
      String destination = WebappServer.param("http://127.0.0.1:" + tooLarge.getAddress().getPort() + "/up.txt");
      // The destination's 413 becomes a JSON message; a part under any other name than
      // file-upload-input is rejected as an invalid request.
      assertTrue(upload(destination, "file-upload-input").contains("\"message\":\"The uploaded file is too large.\""));
      assertTrue(upload(destination, "wrong-part").contains("\"message\":\"The request is not valid.\""));
    } finally {
      tooLarge.stop(0);
    }
  }

  private static String upload(String destination, String part) throws Exception {
    // One part with the given field name between boundary b markers, with the CRLF line ends
    // multipart bodies use.
    String multipart = "--b\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"up.txt\"\r\n"
        + "Content-Type: text/plain\r\n\r\nhello\r\n--b--\r\n";
    // Sent through the raw client because the multipart Content-Type must carry the boundary.
    return app.client.send(HttpRequest.newBuilder(app.uri("/rest-files/v28.1.0/upload-to-url?upload_destination=" + destination))
        .header("Content-Type", "multipart/form-data; boundary=b")
        .POST(HttpRequest.BodyPublishers.ofString(multipart)).build(), HttpResponse.BodyHandlers.ofString()).body();
  }
}
