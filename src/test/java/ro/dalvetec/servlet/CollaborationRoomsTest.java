/*
 * Starts one web application server and one document file server for the whole class, then drives
 * collaboration rooms as real clients would. A Peer opens a document through the REST API under
 * its own session cookie, either creating a room with roomType or joining one with roomId, and
 * edits it through find and replace, undo, reload and save. A Socket connects to the room's
 * WebSocket path and queues the text messages it receives. Each test writes its own document file,
 * so rooms from different tests never share content. The last test also builds a room by hand and
 * opens a proxied Session on the endpoint to read the close codes it picks.
 */
package ro.dalvetec.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.websocket.ClientEndpointConfig;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ro.dalvetec.ecss.dom.ETagData;
import ro.dalvetec.ecss.extensions.api.webapp.ce.GroupChangesForMultiplePeersStrategy;
import ro.dalvetec.servlet.collaboration.CollaborationRoom;
import ro.dalvetec.servlet.collaboration.PeerConnectionHandler;
import ro.dalvetec.servlet.collaboration.PeerWebSocketEndpoint;
import ro.dalvetec.servlet.collaboration.RoomBundle;
import ro.dalvetec.servlet.collaboration.RoomsManagerWrapper;

/**
 * Two sessions edit one document in a collaboration room, over HTTP and the room's WebSocket; the
 * document lives on a file server on 127.0.0.1.
 */
public class CollaborationRoomsTest {

  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private static final String XML = "<notes><note><title>Shopping</title><body>Buy milk and eggs.</body></note></notes>";
  private static WebappServer app;
  private static DocumentFileServer files;
  private static File docs;

  @BeforeClass
  public static void start() throws Exception {
    docs = folder.newFolder("docs");
    // Set before the web application starts, and cleared in stop so that later test classes do not
    // inherit it.
    System.setProperty("webapp.data.dir", folder.newFolder("data").getPath());
    // Port 0 lets the system pick a free port, and url(name) gives each document's address on it.
    files = new DocumentFileServer().start(docs, 0);
    app = new WebappServer().start();
  }

  @AfterClass
  public static void stop() throws Exception {
    app.stop();
    files.tomcat.stop();
    System.clearProperty("webapp.data.dir");
  }

  /** A session with its document in the room. */
  private static class Peer {
    final String cookie;
    final JsonNode info;
    final String id;

    Peer(String url, String roomParam) throws Exception {
      // Each Peer gets a fresh session from the test-session endpoint, so two Peers act as two
      // separate users.
      cookie = WebappServer.sessionCookie(app.get("/test-session/id"));
      HttpResponse<String> response = post(cookie, "/rest/v28.1.0/doc/open", "url=" + WebappServer.param(url) + "&" + roomParam);
      // The response body is used as the failure message, so a refused open shows the server's
      // reason.
      assertEquals(response.body(), 200, response.statusCode());
      info = new ObjectMapper().readTree(response.body());
      // id names the document in later edit and find/replace calls, while disposeId is used only
      // by leave.
      id = info.get("id").asText();
    }

    String room() {
      return info.get("roomId").asText();
    }

    Peer join() throws Exception {
      // Joins by reopening the document URL the server reported, passing this room's id instead of
      // a room type.
      return new Peer(info.get("url").asText(), "roomId=" + room());
    }

    /** Replaces the first match of a word through find and replace. */
    void replace(String word, String with) throws Exception {
      // Takes only the first match. Its start and end positions, each a reference node id plus a
      // distance, are sent back unchanged so the replace covers exactly that range.
      JsonNode match = new ObjectMapper().readTree(post(cookie, "/rest/v28.1.0/findreplace/find/" + id + "/", "searchInAttributeValues=false&text=" + word)
          .body()).get(0);
      // Words go into the form without URL encoding, so callers pass plain letters only.
      post(cookie, "/rest/v28.1.0/findreplace/replace/" + id + "/", "textToReplace=" + with
          + "&startReferenceNodeId=" + match.at("/startPosition/referenceNodeId").asText()
          + "&startDistance=" + match.at("/startPosition/distance").asText()
          + "&endReferenceNodeId=" + match.at("/endPosition/referenceNodeId").asText()
          + "&endDistance=" + match.at("/endPosition/distance").asText());
    }

    String content() throws Exception {
      // reload returns the whole serialized document. Cutting at "<notes>" drops whatever comes
      // before the root element, so the result compares with plain strings.
      String content = new ObjectMapper().readTree(post(cookie, "/rest/v28.1.0/edit/" + id + "/reload", "").body())
          .get("content").asText();
      return content.substring(content.indexOf("<notes>")).trim();
    }

    HttpResponse<String> edit(String action) throws Exception {
      return post(cookie, "/rest/v28.1.0/edit/" + id + "/" + action, "");
    }

    void leave() throws Exception {
      // 204 No Content is the expected answer to a successful dispose.
      assertEquals(204, post(cookie, "/rest/v28.1.0/doc/dispose/" + info.get("disposeId").asText(), "").statusCode());
    }
  }

  /** A collaboration socket: what it is sent and how it closes. */
  private static class Socket extends Endpoint {
    /**
     * Filled on the WebSocket container's thread and read by the test with a timeout, hence a
     * blocking queue.
     */
    final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    /**
     * Completed with the numeric close code whenever the connection closes, whatever the reason.
     */
    final CompletableFuture<Integer> closed = new CompletableFuture<>();

    Socket(String room, int peerId, String docId) throws Exception {
      // The path carries the room id, peer number and document id, which the server uses to decide
      // whether to keep the socket.
      ContainerProvider.getWebSocketContainer().connectToServer(this, ClientEndpointConfig.Builder.create().build(),
          URI.create("ws://127.0.0.1:" + app.port + "/ws/collaboration/" + room + "/" + peerId + "/" + docId));
    }

    @Override
    public void onOpen(Session session, EndpointConfig config) {
      session.addMessageHandler(new MessageHandler.Whole<String>() {
        @Override
        public void onMessage(String message) {
          messages.add(message);
        }
      });
    }

    @Override
    public void onClose(Session session, CloseReason closeReason) {
      closed.complete(closeReason.getCloseCode().getCode());
    }
  }

  private static HttpResponse<String> post(String cookie, String path, String form) throws Exception {
    return app.post(path, "application/x-www-form-urlencoded", form, "Cookie", cookie);
  }

  private static Peer create(DocumentFileServer server, String name, String roomType) throws Exception {
    // Writes the shared XML afresh under the given name, then opens it from that server, creating
    // a room of the given type.
    Files.writeString(new File(docs, name).toPath(), XML);
    return new Peer(server.url(name), "roomType=" + roomType);
  }

  private static String saved(String name) throws Exception {
    return Files.readString(new File(docs, name).toPath()).trim();
  }

  @Test
  public void roomIsCreatedAndJoinedWithItsContent() throws Exception {
    Peer a = create(files, "a.xml", "multi-user");
    // textValue is null when roomId is missing or not a string, so this checks that a room was
    // really made.
    assertNotNull(a.info.get("roomId").textValue());
    assertTrue(a.info.get("isRoomCreator").asBoolean());
    a.replace("eggs", "ham");

    Peer b = a.join();
    assertEquals(a.room(), b.room());
    assertFalse(b.info.get("isRoomCreator").asBoolean());
    assertTrue(b.info.get("document").asText().contains("Buy milk and ham."));
    JsonNode selection = b.info.get("peerSelections").get(0);
    // The creator is peer 1. Its selection spans its own replacement, so the two distances differ
    // by the 3 letters of "ham".
    assertEquals(1, selection.get("peerId").asInt());
    assertEquals("ham".length(), selection.at("/end/distance").asInt() - selection.at("/start/distance").asInt());
    // From B's session, asking for a new "duo" room on this same document is expected to fail with
    // 400.
    assertEquals(400, post(b.cookie, "/rest/v28.1.0/doc/open", "url=" + WebappServer.param(files.url("a.xml")) + "&roomType=duo")
        .statusCode());
  }

  @Test
  public void editsReachTheOtherPeerAndItsSocket() throws Exception {
    Peer a = create(files, "b.xml", "multi-user");
    Peer b = a.join();
    // Peer ids 1 and 2 follow the order in which A created the room and B joined it.
    Socket socketA = new Socket(a.room(), 1, a.id);
    Socket socketB = new Socket(b.room(), 2, b.id);
    b.replace("milk", "bread");
    // poll waits up to 10 s and returns null on timeout, so a lost notification fails the
    // assertion instead of hanging.
    assertEquals("update", socketA.messages.poll(10, TimeUnit.SECONDS));
    assertEquals("<notes><note><title>Shopping</title><body>Buy bread and eggs.</body></note></notes>", a.content());
    a.replace("eggs", "ham");
    assertEquals("update", socketB.messages.poll(10, TimeUnit.SECONDS));
    // A poll that does not wait: A's own edit must not notify A's socket.
    assertNull(socketA.messages.poll());
    assertEquals(a.content(), b.content());
  }

  @Test
  public void undoTakesBackOnlyOwnEdit() throws Exception {
    Peer a = create(files, "c.xml", "multi-user");
    Peer b = a.join();
    a.replace("eggs", "ham");
    b.replace("milk", "cheese");
    // Undo is per peer, so A's undo removes "ham" and leaves B's "cheese".
    assertEquals(200, a.edit("undo").statusCode());
    assertEquals("<notes><note><title>Shopping</title><body>Buy cheese and eggs.</body></note></notes>", b.content());
    // A has nothing left to undo; B's edit stays.
    assertFalse(new ObjectMapper().readTree(a.edit("undo").body()).get("canUndo").asBoolean());
    assertEquals(b.content(), a.content());
  }

  @Test
  public void undoAfterAnotherPeerReplacedOwnTextKeepsTheTextAround() throws Exception {
    Peer a = create(files, "h.xml", "multi-user");
    Peer b = a.join();
    a.replace("milk", "bread");
    b.replace("bread", "rye");
    assertEquals(200, a.edit("undo").statusCode());
    // A replaced milk with bread, then B replaced bread with rye. A's undo brings back "milk" but
    // keeps B's text beside it, giving "ryemilk".
    assertEquals("<notes><note><title>Shopping</title><body>Buy ryemilk and eggs.</body></note></notes>", b.content());
    assertEquals(b.content(), a.content());
  }

  @Test
  public void eachPeerIsToldItsNumber() throws Exception {
    Peer a = create(files, "i.xml", "multi-user");
    assertEquals(1, a.info.get("authorNumber").asInt());
    // The peer that joins and leaves used number 2. Numbers are not reused, so the next joiner
    // gets 3.
    a.join().leave();
    assertEquals(3, a.join().info.get("authorNumber").asInt());
  }

  @Test
  public void peerSelectionFollowsTheOtherPeersEdits() throws Exception {
    Peer a = create(files, "j.xml", "multi-user");
    Peer b = a.join();
    a.replace("eggs", "ham");
    b.replace("milk", "cheese");
    // A fresh joiner reads the room's current peer selections.
    JsonNode selection = a.join().info.get("peerSelections").get(0);
    // A's "ham", after B's longer word before it; distances count from the start of the body.
    assertEquals(1 + "Buy cheese and ".length(), selection.at("/start/distance").asInt());
    // This works out to 16 and 19: the 15 characters of "Buy cheese and " plus one, then 3 more
    // for "ham".
    assertEquals(1 + "Buy cheese and ham".length(), selection.at("/end/distance").asInt());
  }

  @Test
  public void saveOfSingleUserRoomHoldsBothPeersEdits() throws Exception {
    Peer a = create(files, "d.xml", "single-user");
    Peer b = a.join();
    a.replace("eggs", "ham");
    b.replace("milk", "bread");
    // In a single-user room one peer's save writes the shared document, so A's save includes B's
    // "bread".
    assertEquals(200, a.edit("save").statusCode());
    assertEquals("<notes><note><title>Shopping</title><body>Buy bread and ham.</body></note></notes>", saved("d.xml"));
  }

  @Test
  public void peerLeavesAndTheLastClosesTheRoom() throws Exception {
    Peer a = create(files, "e.xml", "multi-user");
    Peer b = a.join();
    b.replace("milk", "bread");
    // B leaves after editing, yet its edit stays in the room and reaches the saved file.
    b.leave();
    a.replace("eggs", "ham");
    assertEquals(200, a.edit("save").statusCode());
    assertEquals("<notes><note><title>Shopping</title><body>Buy bread and ham.</body></note></notes>", saved("e.xml"));
    a.leave();
    HttpResponse<String> refused = post(b.cookie, "/rest/v28.1.0/doc/open", "url=" + WebappServer.param(files.url("e.xml")) + "&roomId="
        + a.room());
    // 410 Gone: once the last peer has left, the room id is no longer accepted.
    assertEquals(410, refused.statusCode());
  }

  @Test
  public void failedSaveClosesTheRoom() throws Exception {
    // A second file server over the same folder, so stopping it breaks only this test's saves.
    DocumentFileServer failing = new DocumentFileServer().start(docs, 0);
    Peer a = create(failing, "f.xml", "multi-user");
    Peer b = a.join();
    a.replace("eggs", "ham");
    failing.tomcat.stop();
    failing.tomcat.destroy();
    // The save fails because its server is down. The room is then closed, so B's next call gets
    // 410 with a room-closed marker.
    assertEquals(400, a.edit("save").statusCode());
    HttpResponse<String> refused = b.edit("save");
    assertEquals(410, refused.statusCode());
    assertTrue(refused.body().contains("room-closed"));
  }

  @Test
  public void socketsOutsideTheRoomAreClosed() throws Exception {
    Peer a = create(files, "g.xml", "multi-user");
    // The client sees the connection dropped (1006): Jetty sends no code of the range 1016-2999.
    assertEquals(1006, new Socket(a.room(), 7, a.id).closed.get(10, TimeUnit.SECONDS).intValue());

    // Builds a room outside the web application so the endpoint's onOpen can be called directly
    // and its chosen close code read without a network.
    RoomsManagerWrapper rooms = new RoomsManagerWrapper();
    CollaborationRoom room = new CollaborationRoom("r", new URL(files.url("g.xml")), XML, new ETagData("\"1\""),
        new GroupChangesForMultiplePeersStrategy());
    room.createModel(files.url("g.xml"), Collections.emptyMap(), null);
    rooms.addRoom("r", new RoomBundle(room));
    PeerWebSocketEndpoint endpoint = new PeerWebSocketEndpoint(rooms, new PeerConnectionHandler(rooms));
    // Expected: 1017 when the room id is unknown, 1016 when the room does not accept that peer
    // number, and no close for peer 1.
    assertEquals(1017, closeCode(endpoint, "other", 1));
    assertEquals(1016, closeCode(endpoint, "r", 7));
    assertEquals(0, closeCode(endpoint, "r", 1));
  }

  /** @return The code the endpoint closes a new socket with, or 0 if it keeps it. */
  private static int closeCode(PeerWebSocketEndpoint endpoint, String roomId, int peerId) {
    // Stays 0 unless the proxy sees a close call.
    AtomicInteger code = new AtomicInteger();
    Map<String, String> path = Map.of("roomId", roomId, "peerId", String.valueOf(peerId), "docId", "d");
    // The proxy answers getPathParameters with the map and every other Session method with null.
    // onOpen can therefore rely only on path parameters and close; a call to a method returning a
    // primitive would throw NullPointerException.
    endpoint.onOpen((Session) Proxy.newProxyInstance(Session.class.getClassLoader(), new Class<?>[] {Session.class},
        (proxy, method, args) -> {
          if (method.getName().equals("close")) {
            code.set(((CloseReason) args[0]).getCloseCode().getCode());
          }
          return method.getName().equals("getPathParameters") ? path : null;
        }), null);
    return code.get();
  }
}
