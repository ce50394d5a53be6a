/*
 * Checks editing of documents opened from a DocumentFileServer, under one session cookie made in
 * start and shared by all tests. Before the application starts, a diary framework with one CSS
 * group is written into a temporary data folder, so documents whose root is diary get that type.
 * Each test writes its XML under its own file name, opens it, sends find, replace, operation or
 * spell-check calls, and checks the JSON answers or the text of the saved file. Where a test
 * reaches into ServletDocumentModelCache directly, each lookup there is followed by
 * releaseDocument before the next HTTP call.
 */
package ro.dalvetec.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.extensions.api.ArgumentsMap;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorOperationWithResult;

/**
 * Editing an open document over HTTP: find and replace, operations, spell check. The documents live
 * on a file server on 127.0.0.1 and each edit is checked in the saved file.
 */
public class EditingOverHttpTest {

  /**
   * The rule makes the folder before start and deletes it after stop.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private static WebappServer app;
  private static DocumentFileServer files;
  private static File docs;
  private static String cookie;

  @BeforeClass
  public static void start() throws Exception {
    docs = folder.newFolder("docs");
    // Makes data/frameworks/diary; the data folder handed to the application is its grandparent,
    // data.
    File diary = folder.newFolder("data", "frameworks", "diary");
    // The type id, its root element and one CSS group that is the main one.
    Files.writeString(new File(diary, "framework.properties").toPath(),
        "id=diary\nname=Diary\nrootElement=diary\ncss.1.title=Plain\ncss.1.files=diary.css\ncss.1.main=true\n");
    Files.writeString(new File(diary, "diary.css").toPath(), "entry { display: block }\n");
    System.setProperty("webapp.data.dir", diary.getParentFile().getParent());
    files = new DocumentFileServer().start(docs, 0);
    app = new WebappServer().start();
    // No test disposes its document, so documents from earlier tests stay open in this shared
    // session.
    cookie = WebappServer.sessionCookie(app.get("/test-session/id"));
  }

  @AfterClass
  public static void stop() throws Exception {
    app.stop();
    files.tomcat.stop();
    System.clearProperty("webapp.data.dir");
  }

  /**
   * path is taken from /rest/v28.1.0/.
   */
  private static HttpResponse<String> post(String path, String form) throws Exception {
    return app.post("/rest/v28.1.0/" + path, "application/x-www-form-urlencoded", form, "Cookie", cookie);
  }

  /** @return The id of the document, opened from the file server. */
  private static String open(String name, String xml) throws Exception {
    // Overwrites the file first, so the document opened is the XML given.
    Files.writeString(new File(docs, name).toPath(), xml);
    return WebappServer.json(post("doc/open", "url=" + WebappServer.param(files.url(name)))).get("id").asText();
  }

  /**
   * Saves through the application, then reads the file the file server wrote.
   */
  private static String saved(String id, String name) throws Exception {
    WebappServer.json(post("edit/" + id + "/save", ""));
    return Files.readString(new File(docs, name).toPath());
  }

  /**
   * Turns a highlight's start and end positions into the four selection fields that replace and
   * operation calls take.
   */
  private static String selection(JsonNode highlight) {
    return "startReferenceNodeId=" + highlight.get("startPosition").get("referenceNodeId")
        + "&startDistance=" + highlight.get("startPosition").get("distance")
        + "&endReferenceNodeId=" + highlight.get("endPosition").get("referenceNodeId")
        + "&endDistance=" + highlight.get("endPosition").get("distance");
  }

  @Test
  public void findAndReplace() throws Exception {
    String id = open("pets.xml", "<pets><pet tags=\"cat bobcat\">A Cat.</pet><pet>A cat.</pet></pets>");
    JsonNode found = WebappServer.json(post("findreplace/find/" + id + "/", "text=cat"));
    // The two matches in the attribute (at the element's start), then the two in the text.
    assertEquals(4, found.size());
    // The second match is inside bobcat in the attribute value cat bobcat: b, o, b fill offsets 4
    // to 6, so cat starts at 7.
    assertEquals(7, found.get(1).get("matchStartOffset").asInt());
    Set<String> ids = new HashSet<>();
    found.forEach(h -> ids.add(h.get("highlightId").asText()));
    // Every highlight has its own id.
    assertEquals(4, ids.size());

    // found.get(2) is Cat in the first pet's text, which matched the lowercase search, and becomes
    // Lynx; found.get(1), offsets 7 to 10 in tags, becomes dog, giving bobdog.
    WebappServer.json(post("findreplace/replace/" + id + "/", selection(found.get(2)) + "&textToReplace=Lynx"));
    WebappServer.json(post("findreplace/replaceAttribute/" + id + "/", selection(found.get(1))
        + "&textToFind=cat&textToReplace=dog&attributeName=tags&matchStartOffset=7&matchEndOffset=10"));
    assertEquals("<pets><pet tags=\"cat bobdog\">A Lynx.</pet><pet>A cat.</pet></pets>", saved(id, "pets.xml"));

    // CAT matches without regard to case, so the cat left in the attribute and the one in the
    // second pet become puma, while bobdog no longer matches.
    JsonNode update = WebappServer.json(post("findreplace/replaceAll/" + id + "/", "textToFind=CAT&textToReplace=puma"));
    assertTrue(update.get("modified").asBoolean());
    assertEquals("<pets><pet tags=\"puma bobdog\">A Lynx.</pet><pet>A puma.</pet></pets>", saved(id, "pets.xml"));
    // One undo takes the whole replacement back.
    ServletDocumentModelCache cache = ServletDocumentModelCache.getInstance();
    // The undo runs on the controller of the cached document; releaseDocument frees it before the
    // save below.
    cache.getDocumentModelByIdUnchecked(id).getAuthorDocumentModel().getAuthorDocumentController().undo();
    cache.releaseDocument(id);
    assertEquals("<pets><pet tags=\"cat bobdog\">A Lynx.</pet><pet>A cat.</pet></pets>", saved(id, "pets.xml"));
  }

  @Test
  public void findWholeWordsAndMatchCase() throws Exception {
    String id = open("words.xml", "<pets><pet tags=\"cat bobcat\">A Cat, a bobcat.</pet></pets>");
    // With whole words, cat inside bobcat is skipped in both places, leaving the attribute's cat
    // at offset 0 and the text's Cat.
    JsonNode whole = WebappServer.json(post("findreplace/find/" + id + "/", "text=cat&wholeWords=true"));
    assertEquals(2, whole.size());
    assertEquals(0, whole.get(0).get("matchStartOffset").asInt());
    assertEquals(3, whole.get(1).get("startPosition").get("distance").asInt());
    // With matching case only the capitalised Cat in the text is left.
    JsonNode cased = WebappServer.json(post("findreplace/find/" + id + "/", "text=Cat&matchCase=true"));
    assertEquals(1, cased.size());
    assertEquals(3, cased.get(0).get("startPosition").get("distance").asInt());
  }

  @Test
  public void findAndReplaceInAttributeIgnoresCaseOfNonAsciiLetters() throws Exception {
    // The attribute value starts with an uppercase O with diaeresis and the text with its
    // lowercase form; a search in lowercase finds both, and replaceAll replaces both.
    String id = open("oil.xml", "<oils><oil kind=\"\u00d6l\">\u00f6l</oil></oils>");
    assertEquals(2, WebappServer.json(post("findreplace/find/" + id + "/", "text=" + WebappServer.param("\u00f6l"))).size());
    post("findreplace/replaceAll/" + id + "/", "textToFind=" + WebappServer.param("\u00f6l") + "&textToReplace=wax");
    assertEquals("<oils><oil kind=\"wax\">wax</oil></oils>", saved(id, "oil.xml"));
  }

  /**
   * The arguments are a JSON object, form-encoded as one field.
   */
  private static HttpResponse<String> operation(String id, String className, String arguments) throws Exception {
    return post("edit/" + id + "/operation", "className=" + className + "&arguments=" + WebappServer.param(arguments));
  }

  @Test
  public void resizeColumnsOfCalsTable() throws Exception {
    // Searching for 2 with searchInText off only looks at attributes, where it matches cols of the
    // tgroup.
    String id = open("table.xml", "<doc><table><tgroup cols=\"2\"><colspec colname=\"c1\"/><colspec colname=\"c2\""
        + " colwidth=\"1*\"/><tbody><row><entry>Milk</entry><entry>2 l</entry></row></tbody></tgroup></table></doc>");
    // The table's id: the node a position before its tgroup refers to.
    String tableId = WebappServer.json(post("findreplace/find/" + id + "/", "text=2&searchInText=false")).get(0)
        .get("startPosition").get("referenceNodeId").asText();
    // Widths of 100px and 300px out of 400 share the two columns' 2* in proportion: 2 × 100 / 400
    // = 0.5* and 2 × 300 / 400 = 1.5*.
    JsonNode answer = WebappServer.json(operation(id, "ro.dalvetec.servlet.operation.table.resize.ResizeColumnOperation",
        "{\"tableId\":\"" + tableId + "\",\"cellTagName\":\"entry\",\"resizedColumnWidths\":[\"100px\",\"300px\"],"
        + "\"tableWidth\":400}"));
    assertEquals("OK", answer.get("result").asText());
    assertTrue(answer.get("documentUpdate").get("modified").asBoolean());
    // Saved twice: once for the failure message and once for the value checked; the second save
    // writes the same text.
    assertTrue(saved(id, "table.xml"), saved(id, "table.xml").contains(
        "<colspec colname=\"c1\" colwidth=\"0.5*\"/><colspec colname=\"c2\" colwidth=\"1.5*\"/>"));
  }

  @Test
  public void cssInspectorOfElementAtCaret() throws Exception {
    // The stylesheet sits next to the document, so its relative href resolves on the file server.
    Files.writeString(new File(docs, "notes.css").toPath(), "note { display: block }\nnote > title { color: red }\n");
    String id = open("styled.xml", "<?xml-stylesheet href=\"notes.css\"?><notes><note><title>Milk</title></note></notes>");
    // The match of Milk gives a position inside the title element.
    JsonNode caret = WebappServer.json(post("findreplace/find/" + id + "/", "text=Milk")).get(0);
    // The selection is cut before its end fields, so the operation gets only a caret position.
    JsonNode answer = WebappServer.json(post("edit/" + id + "/operation", "className=com.valtevik.devhelper.GetCssInspectorModelOperation&"
        + selection(caret).substring(0, selection(caret).indexOf("&end"))));
    // The result is itself a JSON text inside the JSON answer and is parsed a second time.
    JsonNode model = new ObjectMapper().readTree(answer.get("result").asText());
    assertEquals("title", model.get("elementName").asText());
    JsonNode rule = model.get("resolvedModel").get("elementStyles").get(0).get("rulesDescriptors").get(0);
    assertEquals("red", rule.get("properties").get("color").asText());
    // The rule's location is the stylesheet's full URL on the file server, resolved from the
    // relative href.
    assertEquals(files.url("notes.css"), rule.get("locator").get("location").asText());
  }

  /** An operation that clients may not run. */
  public static class UnmarkedOperation extends AuthorOperationWithResult {
    @Override
    public String doOperation(AuthorDocumentModel model, ArgumentsMap args) {
      // It would change the document if it ran; the saved file still equal to the opened text
      // shows it never did.
      model.getAuthorDocumentController().insertText(1, "changed");
      return "changed";
    }
  }

  @Test
  public void operationNotMarkedSafeIsRefused() throws Exception {
    String id = open("safe.xml", "<safe>text</safe>");
    HttpResponse<String> refused = operation(id, UnmarkedOperation.class.getName(), "{}");
    // 403 because this operation class is not marked as safe for clients.
    assertEquals(403, refused.statusCode());
    assertEquals("<safe>text</safe>", saved(id, "safe.xml"));
  }

  @Test
  public void spellCheckOfNodeAndDocument() throws Exception {
    // Three misspellings, egss, teh and Recieve, are answered in document order.
    String id = open("diary.xml", "<diary><entry>Buy egss for <b>teh</b> cake.</entry><entry>Recieve it.</entry></diary>");
    JsonNode all = WebappServer.json(post("spellcheck/check/" + id, ""));
    assertEquals(3, all.size());
    assertEquals("eggs", all.get(0).get("suggestions").get(0).asText());
    assertEquals("[\"receive\",\"relieve\"]", all.get(2).get("suggestions").toString());
    ServletDocumentModelCache cache = ServletDocumentModelCache.getInstance();
    // The document node is read through DocumentImpl so its content can be checked against the
    // offsets; each problem's start and end offsets must cut out exactly its word.
    DocumentImpl doc = (DocumentImpl) cache.getDocumentModelByIdUnchecked(id).getAuthorDocumentModel()
        .getAuthorDocumentController().getAuthorDocumentNode();
    // Released before the next HTTP call uses the document.
    cache.releaseDocument(id);
    for (JsonNode problem : all) {
      int start = problem.get("startOffset").asInt();
      assertEquals(problem.get("word").asText(), doc.getContent().getString(start, problem.get("endOffset").asInt() - start));
    }
    // The node of "teh" is inline: its block, the first entry, is checked.
    String node = WebappServer.json(post("findreplace/find/" + id + "/", "text=teh")).get(0).get("startPosition").get("referenceNodeId")
        .asText();
    // Checking the node of teh covers its whole block, so the result equals the first two problems
    // of the whole-document check.
    JsonNode entry = WebappServer.json(post("spellcheck/check/" + id, "nodeId=" + node));
    assertEquals(all.get(0) + "," + all.get(1), entry.get(0) + "," + entry.get(1));
    assertEquals(2, entry.size());
  }

  @Test
  public void spellCheckOfAnEmptyNode() throws Exception {
    // The second entry's only text, x, is replaced by nothing; checking that empty node answers an
    // empty list rather than an error.
    String id = open("empty.xml", "<diary><entry>Teh end.</entry><entry>x</entry></diary>");
    JsonNode x = WebappServer.json(post("findreplace/find/" + id + "/", "text=x")).get(0);
    WebappServer.json(post("findreplace/replace/" + id + "/", selection(x) + "&textToReplace="));
    assertEquals("[]", WebappServer.json(post("spellcheck/check/" + id, "nodeId=" + x.get("startPosition").get("referenceNodeId")))
        .toString());
  }
}
