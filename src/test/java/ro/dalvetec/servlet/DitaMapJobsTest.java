/*
 * Serves a small DITA set from a temporary folder through the JDK's built-in HTTP server and sends
 * the web application's DITA map requests against it. main.ditamap holds a keydef, a topic with a
 * nested expert-only child, a key reference, and a mapref to sub/more.ditamap. novice.ditaval
 * excludes audience="expert", and the project garden.xml defines a "novice" context that applies
 * it. The tests share the folder: some add files, and the titles test rewrites the title of
 * tools.dita, which any later reader of that topic sees.
 */
package ro.dalvetec.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DITA map jobs over HTTP: a map, a submap, topics, a DITAVAL filter and a DITA project served
 * on 127.0.0.1.
 */
public class DitaMapJobsTest {

  private static final String FORM = "application/x-www-form-urlencoded";
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  private static WebappServer app;
  private static HttpServer files;
  private static Path dir;
  private static String base;

  @BeforeClass
  public static void start() throws Exception {
    dir = tmp.getRoot().toPath();
    Files.createDirectories(dir.resolve("sub"));
    write("main.ditamap", "<map class='- map/map '><title>Garden</title>"
        + "<keydef class='+ map/topicref mapgroup-d/keydef ' keys='tools' href='tools.dita'/>"
        + "<topicref class='- map/topicref ' href='intro.dita'>"
        + "<topicref class='- map/topicref ' href='soil.dita' audience='expert'/></topicref>"
        + "<topicref class='- map/topicref ' keyref='tools'/>"
        + "<topicref class='- map/topicref ' href='sub/more.ditamap' format='ditamap'/></map>");
    write("sub/more.ditamap", "<map class='- map/map '><topicref class='- map/topicref ' href='water.dita'/></map>");
    // Each entry is name:title, so split gives the file name (with any subfolder) and the title.
    for (String topic : new String[] {"intro:Introduction", "soil:Soil", "tools:Tools", "sub/water:Water"}) {
      writeTopic(topic.split(":")[0], topic.split(":")[1]);
    }
    write("novice.ditaval", "<val><prop att='audience' val='expert' action='exclude'/></val>");
    write("garden.xml", "<project><context id='novice' name='Novice'><input><file href='main.ditamap'/></input>"
        + "<profiles><ditavalref href='novice.ditaval'/></profiles></context></project>");
    files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    files.createContext("/", exchange -> {
      // Maps the request path straight onto the temporary folder, dropping the leading '/'.
      Path file = dir.resolve(exchange.getRequestURI().getPath().substring(1));
      byte[] body = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
      // An empty body, whether from a missing file or an empty one, becomes 404 with length -1,
      // which sends no body; otherwise the answer is 200 with the exact length.
      exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    files.start();
    // Port 0 at creation picks a free port, and the real port is read back to build base.
    base = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
    app = new WebappServer().start();
  }

  private static void write(String name, String content) throws Exception {
    Files.writeString(dir.resolve(name), content);
  }

  private static void writeTopic(String name, String title) throws Exception {
    write(name + ".dita", "<topic class='- topic/topic ' id='t'><title>" + title + "</title><body/></topic>");
  }

  @AfterClass
  public static void stop() throws Exception {
    app.stop();
    files.stop(0);
  }

  @Test
  public void presentationGivesNestedTreeWithMaprefsFlattened() throws Exception {
    JsonNode root = WebappServer.json(app.post("/rest/ditamap/presentation/", FORM, "url=" + base + "main.ditamap")).get("root");
    assertEquals("Garden", root.get("title").asText());
    JsonNode entries = root.get("children");
    // Children come in map order: the keydef, intro, the key-referenced tools topic, and the
    // mapref.
    assertEquals("KEYDEF", entries.get(0).get("nodeType").asText());
    assertEquals("Soil", entries.get(1).get("children").get(0).get("title").asText());
    // The keyref entry resolves through keydef "tools" to tools.dita, made absolute against base.
    assertEquals(base + "tools.dita", entries.get(2).get("href").asText());
    JsonNode mapref = entries.get(3);
    assertEquals("MAPREF", mapref.get("nodeType").asText());
    // The submap's topic sits under the MAPREF node, with its href resolved relative to sub/.
    assertEquals(base + "sub/water.dita", mapref.get("children").get(0).get("href").asText());
    assertEquals("Water", mapref.get("children").get(0).get("title").asText());
  }

  @Test
  public void projectContextTreeMarksExcludedEntry() throws Exception {
    JsonNode intro = WebappServer.json(app.post("/rest/ditamap/presentation/byDitaProject/", FORM,
        "ditaProjectUrl=" + base + "garden.xml&ditaProjectContextId=novice")).get("root").get("children").get(1);
    assertFalse(intro.has("isFilteredOut"));
    assertTrue(intro.get("children").get(0).get("isFilteredOut").asBoolean());
  }

  @Test
  public void titlesComeFromTopicsAndAreRecomputed() throws Exception {
    WebappServer.json(app.post("/rest/ditamap/presentation/", FORM, "url=" + base + "main.ditamap&ditaval=" + base + "novice.ditaval"));
    String titles = "/rest/ditamap/titles/?map=" + base + "main.ditamap&ditaval=" + base + "novice.ditaval";
    // pathInMapHint [2] is the tools entry's index among the root's children, and the result is
    // keyed by that path as the string "[2]".
    String nodes = "[{\"nodeUrl\":\"" + base + "tools.dita\",\"pathInMapHint\":[2]}]";
    assertEquals("Tools", WebappServer.json(app.post(titles, "application/json", nodes)).get("[2]").asText());
    // The title changes on disk, and the request with recomputeTitles=true is expected to return
    // the new one.
    writeTopic("tools", "Garden tools");
    assertEquals("Garden tools",
        WebappServer.json(app.post(titles + "&recomputeTitles=true", "application/json", nodes)).get("[2]").asText());
  }

  @Test
  public void compactMapLeavesOutExcludedEntries() throws Exception {
    HttpResponse<String> response = app.post("/rest/ditamap/compact/", "application/json", "{\"mapUrl\":\"" + base
        + "main.ditamap\",\"ditavalUrl\":\"" + base + "novice.ditaval\",\"topicUrls\":[\"" + base + "intro.dita\"]}");
    // One line per entry, with nested entries indented by two spaces and requested topics marked
    // "* ". soil is missing because the filter excludes it, and tools appears twice, once as
    // keydef and once as key reference.
    assertEquals(base + "tools.dita\n* " + base + "intro.dita\n" + base + "tools.dita\n" + base + "sub/more.ditamap\n  "
        + base + "sub/water.dita\n", response.body());
  }

  @Test
  public void ditavalDefaultExcludesValuesNoPropNames() throws Exception {
    // A prop with neither att nor val sets the default action, here exclude; audience=tourer is
    // included explicitly.
    write("tourer.ditaval", "<val><prop action='exclude'/><prop att='audience' val='tourer' action='include'/></val>");
    write("bikes.ditamap", "<map class='- map/map '><topicref class='- map/topicref ' href='intro.dita' audience='tourer'/>"
        + "<topicref class='- map/topicref ' href='soil.dita' product='racer'/></map>");
    JsonNode entries = WebappServer.json(app.post("/rest/ditamap/presentation/", FORM, "url=" + base + "bikes.ditamap&ditaval="
        + base + "tourer.ditaval")).get("root").get("children");
    // intro's audience=tourer is included, while soil's product=racer matches no listed value, so
    // the default exclude filters it out.
    assertFalse(entries.get(0).has("isFilteredOut"));
    assertTrue(entries.get(1).get("isFilteredOut").asBoolean());
  }

  @Test
  public void unknownContextIsBadRequest() throws Exception {
    HttpResponse<String> tree = app.post("/rest/ditamap/presentation/byDitaProject/", FORM,
        "ditaProjectUrl=" + base + "garden.xml&ditaProjectContextId=expert");
    assertEquals(400, tree.statusCode());
    // The error body is JSON with a fixed type field and a message naming the unknown context id.
    assertEquals("{\"type\":\"error\",\"message\":\"Unknown context id: expert\"}", tree.body());
    // The titles endpoint refuses the same unknown context, even for an empty node list.
    assertEquals(400, app.post("/rest/ditamap/titles/byDitaProject/?ditaProjectUrl=" + base
        + "garden.xml&ditaProjectContextId=expert", "application/json", "[]").statusCode());
  }

  @Test
  public void missingMapIsServerError() throws Exception {
    // The file server answers 404 for the missing map, and the application turns that into 500.
    assertEquals(500, app.post("/rest/ditamap/presentation/", FORM, "url=" + base + "missing.ditamap").statusCode());
  }

  @Test
  public void contentTargetsOfATopicForAnOpenDocument() throws Exception {
    write("refs.dita", "<topic class='- topic/topic ' id='r'><title>Refs</title><body>"
        + "<section class='- topic/section ' id='s'/><p class='- topic/p '>no id</p></body></topic>");
    // contentTargets works on an opened document, so a session cookie and a document id are needed
    // first.
    String cookie = WebappServer.sessionCookie(app.get("/test-session/id"));
    String id = WebappServer.json(app.post("/rest/v28.1.0/doc/open", FORM, "url=" + base + "intro.dita", "Cookie", cookie)).get("id").asText();
    String targets = "/rest/v28.1.0/dita/contentTargets/" + id + "/";
    // Only elements with an id are listed: the topic as r and the section as r/s, while the p
    // without an id is left out.
    assertEquals("[{\"id\":\"r\",\"elementName\":\"topic\"},{\"id\":\"r/s\",\"elementName\":\"section\"}]",
        app.post(targets, FORM, "targetUrl=" + base + "refs.dita&baseURL=" + base + "intro.dita", "Cookie", cookie).body());
    HttpResponse<String> missing = app.post(targets, FORM, "targetUrl=" + base + "none.dita&baseURL=" + base + "intro.dita",
        "Cookie", cookie);
    // A target the file server cannot supply gives 404, with a message starting with the quoted
    // text.
    assertEquals(404, missing.statusCode());
    assertTrue(missing.body(), missing.body().startsWith("Cannot read the reference target:"));
  }
}
