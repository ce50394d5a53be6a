/*
 * Checks document types read from a frameworks folder inside the data folder, their CSS groups,
 * and the assets the load endpoint serves. start writes two frameworks (memo, with two groups and
 * an image, and note, whose id holds a non-ASCII letter), files outside the frameworks folder, and
 * two documents for the file server, then starts both servers with file URLs enabled. One session
 * cookie made in start is used for the open and for every load. stop clears the two properties set
 * in start.
 */
package ro.dalvetec.servlet;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Document types from the frameworks folder (inside the data folder), their styles, and the assets
 * the client loads.
 */
public class StylesAndAssetsTest {

  /**
   * The rule makes the folder before start and deletes it after stop.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private static WebappServer app;
  private static DocumentFileServer files;
  private static File dataDir;
  private static String cookie;

  @BeforeClass
  public static void start() throws Exception {
    File docs = folder.newFolder("docs");
    dataDir = folder.newFolder("data");
    // memo documents are those whose root is memo in namespace urn:memo; Plain is the main group
    // and Large print an extra one.
    write(new File(dataDir, "frameworks/memo/framework.properties"), "id=memo.v1\nname=Memo\nrootElement=memo\n"
        + "rootNamespace=urn:memo\ncss.1.title=Plain\ncss.1.files=memo.css\ncss.1.main=true\n"
        + "css.2.title=Large print\ncss.2.files=large.css\n");
    write(new File(dataDir, "frameworks/memo/memo.css"), "memo { display: block }");
    write(new File(dataDir, "frameworks/memo/large.css"), "memo { font-size: 2em }");
    write(new File(dataDir, "frameworks/memo/logo.png"), "PNG");
    // The Java string writes a backslash escape into the file, which the properties format reads
    // back as a single accented letter.
    write(new File(dataDir, "frameworks/note/framework.properties"), "id=note.\\u00e9\nname=Note\nrootElement=note\n"
        + "css.1.title=Plain\ncss.1.files=note.css\ncss.1.main=true\n");
    // frameworks2 is a sibling whose name merely begins with frameworks; it must be treated as
    // outside the frameworks folder.
    write(new File(dataDir, "frameworks2/sibling.css"), "sibling");
    write(new File(dataDir, "secret.txt"), "secret");
    write(new File(docs, "memo.xml"), "<memo xmlns=\"urn:memo\">Call Ana</memo>");
    write(new File(docs, "chart.png"), "chart");
    System.setProperty("webapp.data.dir", dataDir.getPath());
    System.setProperty("webapp.file-protocol.enabled", "true");
    files = new DocumentFileServer().start(docs, 0);
    app = new WebappServer().start();
    cookie = WebappServer.sessionCookie(app.get("/test-session/id"));
  }

  @AfterClass
  public static void stop() throws Exception {
    app.stop();
    files.tomcat.stop();
    System.clearProperty("webapp.data.dir");
    System.clearProperty("webapp.file-protocol.enabled");
  }

  /**
   * Makes missing parent folders first, since the frameworks paths are nested.
   */
  private static void write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), text);
  }

  /**
   * Loads an asset in a session, as pages do: without one, SessionFilter forbids caching any answer.
   */
  private static HttpResponse<String> load(String url) throws Exception {
    return app.get("/rest/v28.1.0/load?url=" + WebappServer.param(url), "Cookie", cookie);
  }

  @Test
  public void openedDocumentGetsItsTypeAndSwitchesStyles() throws Exception {
    JsonNode info = WebappServer.json(app.post("/rest/v28.1.0/doc/open", "application/x-www-form-urlencoded",
        "url=" + WebappServer.param(files.url("memo.xml")), "Cookie", cookie));
    assertEquals("memo.v1", info.get("documentTypeId").asText());
    // At open only the main group is active.
    assertEquals("[\"Plain\"]", info.get("activeCssGroups").toString());

    // The type id memo.v1 travels in the path as memo..v1, its dot doubled.
    assertEquals("[{\"title\":\"Plain\",\"key\":\"Plain\",\"main\":true},{\"title\":\"Large print\",\"key\":\"Large print\","
        + "\"main\":false}]", WebappServer.json(app.get("/rest/v28.1.0/styles/get/memo..v1")).toString());
    // An unknown type answers an empty list, not an error.
    assertEquals("[]", WebappServer.json(app.get("/rest/v28.1.0/styles/get/nosuch")).toString());

    JsonNode update = WebappServer.json(app.post("/rest/v28.1.0/styles/set/" + info.get("id").asText(),
        "application/x-www-form-urlencoded", "cssTitles=Large+print&cssTitles=Plain", "Cookie", cookie));
    // The titles come in as Large print then Plain, yet the CSS follows the framework's group
    // order, each file's text ending with a newline.
    assertEquals("memo { display: block }\nmemo { font-size: 2em }\n", update.get("cssContent").asText());
    // Switching styles leaves the document unmodified.
    assertEquals(false, update.get("docUpdate").get("modified").asBoolean());
  }

  @Test
  public void stylesOfTypeWhoseIdHasADotBeforeAnEncodedLetter() throws Exception {
    // "note.\u00e9" dot-encoded, as the client sends it.
    assertEquals("[{\"title\":\"Plain\",\"key\":\"Plain\",\"main\":true}]",
        WebappServer.json(app.get("/rest/v28.1.0/styles/get/note...C3.A9")).toString());
  }

  @Test
  public void assetsComeWithTheirTypeAndCaching() throws Exception {
    // An @memo/ URL names a file in the memo framework folder; it is served with a long max-age.
    HttpResponse<String> framework = load("@memo/logo.png");
    assertEquals("PNG", framework.body());
    assertEquals("image/png", framework.headers().firstValue("Content-Type").get());
    assertEquals(true, framework.headers().firstValue("Cache-Control").get().contains("max-age=10000000"));
    // An asset on the file server comes with no-cache instead.
    HttpResponse<String> cms = load(files.url("chart.png"));
    assertEquals("chart", cms.body());
    assertEquals("image/png", cms.headers().firstValue("Content-Type").get());
    assertEquals(true, cms.headers().firstValue("Cache-Control").get().contains("no-cache"));
    // Images on the class path are served too.
    HttpResponse<String> classPath = load("/images/Empty16.gif");
    assertEquals(200, classPath.statusCode());
    assertEquals("image/gif", classPath.headers().firstValue("Content-Type").get());
  }

  @Test
  public void classPathFilesOtherThanImagesAreForbidden() throws Exception {
    // Class path files other than images answer 403.
    assertEquals(403, load("/log4j.properties").statusCode());
  }

  @Test
  public void filesOutsideTheFrameworksFolderAreRefused() throws Exception {
    // Climbing out of the frameworks folder is answered 400 while file URLs are enabled and 404
    // once they are not, for both the parent folder and the sibling frameworks2; the property is
    // restored in finally for the other tests.
    assertEquals(400, load("@../secret.txt").statusCode());
    System.clearProperty("webapp.file-protocol.enabled");
    try {
      assertEquals(404, load("@../secret.txt").statusCode());
      assertEquals(404, load("@../frameworks2/sibling.css").statusCode());
    } finally {
      System.setProperty("webapp.file-protocol.enabled", "true");
    }
  }
}
