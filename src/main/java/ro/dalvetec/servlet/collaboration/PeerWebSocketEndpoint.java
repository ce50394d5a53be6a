package ro.dalvetec.servlet.collaboration;

import java.io.IOException;
import java.util.Optional;

import javax.websocket.CloseReason;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The WebSocket through which a peer of a collaboration room is told about the others' changes,
 * at {@value #PATH}. A socket for a room that does not exist, or for a peer not in the room, is
 * closed at once.
 */
public class PeerWebSocketEndpoint extends Endpoint {

  private static final Logger log = LoggerFactory.getLogger(PeerWebSocketEndpoint.class);

  /**
   * The path of the endpoint.
   */
  public static final String PATH = "/ws/collaboration/{roomId}/{peerId}/{docId}";

  /**
   * Rooms are looked up again on every open and close, never cached, so a room registered or
   * removed meanwhile is seen.
   */
  private final RoomsManagerWrapper roomsManager;
  private final PeerConnectionHandler connectionHandler;

  public PeerWebSocketEndpoint(RoomsManagerWrapper roomsManager, PeerConnectionHandler connectionHandler) {
    this.roomsManager = roomsManager;
    this.connectionHandler = connectionHandler;
  }

  @Override
  public void onOpen(Session session, EndpointConfig config) {
    String roomId = session.getPathParameters().get("roomId");
    // A peerId that is not a number throws NumberFormatException here, before any room check or
    // close.
    int peerId = Integer.parseInt(session.getPathParameters().get("peerId"));
    String docId = session.getPathParameters().get("docId");
    Optional<RoomBundle> room = roomsManager.getRoom(roomId);
    // The room is checked before membership, so a socket failing both is closed with the no-room
    // reason.
    CloseReason refusal = !room.isPresent() ? PeerConnectionHandler.WsCloseReason.SERVER_BLOCKS_WS_NO_ROOM
        : !room.get().getRoom().hasPeer(peerId) ? PeerConnectionHandler.WsCloseReason.SERVER_BLOCKS_WS_PEER_NOT_IN_ROOM
        : null;
    if (refusal != null) {
      try {
        session.close(refusal);
      } catch (IOException e) {
        // A failed close is only logged; the peer is still not registered with the handler.
        log.debug(e.getMessage(), e);
      }
    } else {
      connectionHandler.handlePeerConnected(roomId, peerId, docId, session);
    }
  }

  @Override
  public void onClose(Session session, CloseReason closeReason) {
    String roomId = session.getPathParameters().get("roomId");
    // Disconnects are reported only while the room is still found; once a closed room is removed,
    // its sockets' closes are ignored.
    if (roomsManager.getRoom(roomId).isPresent()) {
      connectionHandler.handlePeerDisconnected(roomId, Integer.parseInt(session.getPathParameters().get("peerId")),
          session.getPathParameters().get("docId"), closeReason.getReasonPhrase(), session);
    }
  }
}
