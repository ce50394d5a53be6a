/*
 * Starts the web application from src/main/webapp in an embedded Jetty server once for the class,
 * with a temporary data folder passed in through a system property. The first test checks that the
 * application recorded that data folder and that a WebappServlet extension is registered. The
 * second test builds an in-memory document linked to three style sheets and runs the CSS inspector
 * operation on it. It then reads the JSON result with Jackson and checks that rule locations are
 * relative inside the data folder and reduced to a file name outside it.
 */
package com.valtevik.devhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ro.dalvetec.ecss.component.AuthorAccessImpl;
import ro.dalvetec.ecss.component.AuthorEditorAccessImpl;
import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.builder.DocumentParser;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.exml.plugin.PluginManager;

/**
 * The developer helper in the web application: its servlet extension records the data folder when
 * the application starts, and the CSS inspector operation gives the rules of the element at the
 * caret as JSON, with the style sheet paths hidden.
 */
public class GetCssInspectorModelOperationTest {

  /**
   * A class rule, so the folder exists before startApplication and is deleted only after
   * stopApplication.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static Server server;
  private static File dataDir;

  @BeforeClass
  public static void startApplication() throws Exception {
    dataDir = tmp.newFolder("data");
    // Set before the server starts so the application can read it while starting; stopApplication
    // clears it again.
    System.setProperty("webapp.data.dir", dataDir.getPath());
    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    // Listens on the loopback address only.
    connector.setHost("127.0.0.1");
    server.addConnector(connector);
    WebAppContext context = new WebAppContext();
    context.setContextPath("/");
    context.setWar(new File("src/main/webapp").getAbsolutePath());
    // Parent-first class loading, so the web application and the test see the same classes and the
    // static state that the assertions read.
    context.setParentLoaderPriority(true);
    server.setHandler(context);
    server.start();
  }

  @AfterClass
  public static void stopApplication() throws Exception {
    server.stop();
    System.clearProperty("webapp.data.dir");
  }

  @Test
  public void dataDirRecordedAtStart() {
    assertEquals(dataDir, DatadirDetector.dataDir);
    // At least one plugin must declare a WebappServlet extension.
    assertTrue(PluginManager.getInstance().getPluginDescriptors().stream()
        .anyMatch(p -> p.getExtensions("WebappServlet").iterator().hasNext()));
  }

  @Test
  public void inspectorModelOfElementAtCaret() throws Exception {
    File frameworks = new File(dataDir, "frameworks");
    frameworks.mkdirs();
    Files.writeString(new File(frameworks, "notes.css").toPath(),
        "note { display: block }\n/* titles */\nnote > title { font-weight: bold }\ntitle::before { content: '* ' }\n");
    File outside = tmp.newFile("private.css");
    Files.writeString(outside.toPath(), "* { color: black }\nbody { margin: 0 }\n");
    File jar = tmp.newFile("lib.jar");
    // A JAR holding one style sheet, which the document references below through a jar: URL.
    try (java.util.jar.JarOutputStream out = new java.util.jar.JarOutputStream(new java.io.FileOutputStream(jar))) {
      out.putNextEntry(new java.util.zip.ZipEntry("styles/lib.css"));
      out.write("title { color: blue }".getBytes("UTF-8"));
    }
    String xml = "<?xml version=\"1.0\"?><?xml-stylesheet href=\"" + new File(frameworks, "notes.css").toURI() + "\"?>"
        + "<?xml-stylesheet href=\"" + outside.toURI() + "\"?>"
        + "<?xml-stylesheet href=\"jar:" + jar.toURI() + "!/styles/lib.css\"?><notes><note><title>Milk</title></note></notes>";
    DocumentImpl doc = DocumentParser.parse(new StringReader(xml), tmp.getRoot().toURI() + "n.xml", null, null, null,
        null, false, null, false);
    DocumentController controller = new DocumentController(doc);
    AuthorEditorAccessImpl editorAccess = new AuthorEditorAccessImpl(controller, null, null);
    AuthorDocumentModel model = new AuthorDocumentModel(new AuthorAccessImpl(controller, editorAccess, null, null), null,
        null);
    // The caret in the title's text: the inspected element is the title.
    editorAccess.setCaretPosition(controller.findNodesByXPath("//title", true, true, true)[0].getStartOffset() + 2);

    // The second argument is a lookup that returns null for every name.
    JsonNode json = new ObjectMapper().readTree(new GetCssInspectorModelOperation().doOperation(model, name -> null));

    assertEquals("title", json.get("elementName").asText());
    JsonNode styles = json.get("resolvedModel").get("elementStyles");
    // The title's own rules: from the data folder (a relative path) and from outside (its name only).
    JsonNode titleRules = styles.get(0).get("rulesDescriptors");
    // The title's rules are expected in the order of the xml-stylesheet instructions: data folder,
    // outside file, JAR.
    assertEquals("note > title", titleRules.get(0).get("selector").asText());
    assertEquals("frameworks/notes.css", titleRules.get(0).get("locator").get("location").asText());
    assertEquals(3, titleRules.get(0).get("locator").get("line").asInt());
    assertEquals("private.css", titleRules.get(1).get("locator").get("location").asText());
    // A style sheet inside a JAR outside the data folder: its name only.
    assertEquals("lib.css", titleRules.get(2).get("locator").get("location").asText());
    // Inherited from the note; the ::before rule under level 1.
    assertTrue(styles.get(1).get("inherited").asBoolean());
    // Pseudo-element styles are keyed by level as a string; level "1" holds the title::before
    // rule, whose first property is content.
    assertEquals("content", json.get("resolvedModel").get("beforePseudoElementStyles").get("1").get(0)
        .get("rulesDescriptors").get(0).get("properties").fieldNames().next());
    // The absolute path of the data folder must appear nowhere in the output.
    assertFalse(json.toString().contains(dataDir.getPath()));
  }
}
