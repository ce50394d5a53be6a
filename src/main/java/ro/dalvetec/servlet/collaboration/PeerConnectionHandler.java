package ro.dalvetec.servlet.collaboration;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.CloseReason;
import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.servlet.collaboration.api.RoomExt;
import ro.dalvetec.servlet.collaboration.api.UpdateHappenedListener;

/**
 * Update room connection state when peer connects/disconnects, and tell the peers' sockets when
 * another peer changed the document.
 */
public class PeerConnectionHandler implements UpdateHappenedListener {
  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(PeerConnectionHandler.class);
  
  private final RoomsManagerWrapper roomsManager;

  /**
   * Close codes and reasons used for peer WebSocket connections.
   */
  public static final class WsCloseReason {

    private WsCloseReason() {}
    
    /**
     * Close codes 1016 and 1017 are in the 1000-2999 range that the WebSocket standard reserves
     * for the protocol and its extensions.
     */
    public static final CloseReason SERVER_BLOCKS_WS_PEER_NOT_IN_ROOM
        = new CloseReason(() -> 1016, null);
    
    public static final CloseReason SERVER_BLOCKS_WS_NO_ROOM
        = new CloseReason(() -> 1017, null);
    
    /**
     * A meaningful phrase.
     */
    public static final String CLIENT_CLOSE_TO_RELOAD_PAGE
        = "do-not-leave-room";
    
    /**
     * A meaningful phrase.
     */
    public static final String SERVER_CLOSE_UNRESPONSIVE_PEER
        = "unresponsive";
  }

  /**
   * Maps global peer identifiers to their WebSocket sessions.
   */
  private final Map<String, Session> mapGlobalPeerToWsSession = new ConcurrentHashMap<>();

  /**
   * Constructor.
   * 
   * @param roomsManager Rooms Manager.
   */
  public PeerConnectionHandler(RoomsManagerWrapper roomsManager) {
    this.roomsManager = roomsManager;
  }

  /**
   * A peer connected.
   * 
   * @param roomId            Room ID.
   * @param peerId            Peer ID.
   * @param docId             Document ID.
   * @param wsSession Peer session.
   */
  public void handlePeerConnected(String roomId, int peerId, String docId, Session wsSession) {
    // The key joins room and peer as "room.peer", so room "abc" with peer 7 gives "abc.7"; peer
    // numbers are only unique within a room.
    String peerIdentifier = computeGlobalPeerUniqueIdentifier(roomId, peerId);
    // The new session replaces the one stored for this peer, which is closed.
    Session staleWsSession = mapGlobalPeerToWsSession.put(peerIdentifier, wsSession);
    if (staleWsSession != null) {
      try {
        staleWsSession.close();
      } catch (IOException e) {
        log.debug(e.getMessage(), e);
      }
    }
    
    // The session is recorded even when the room is gone, so a later disconnect still removes the
    // map entry.
    Optional<RoomBundle> roomOpt = roomsManager.getRoom(roomId);
    if (roomOpt.isPresent()) {
      RoomExt room = roomOpt.get().getRoom();
      log.info("Peer connected {}({}) from {}", peerId, docId, roomId);
      room.setPeerConnectionState(peerId, true);
      room.addUpdateHappenedListener(this);
    } else {
      log.warn("Peer connected but no room");
    }
  }

  /**
   * Sends "update" to the sockets of the room's other peers.
   */
  @Override
  public void updateHappened(String roomId, int peerId) {
    String author = computeGlobalPeerUniqueIdentifier(roomId, peerId);
    mapGlobalPeerToWsSession.forEach((peer, wsSession) -> {
      if (peer.startsWith(roomId + ".") && !peer.equals(author)) {
        wsSession.getAsyncRemote().sendText("update");
      }
    });
  }

  private String computeGlobalPeerUniqueIdentifier(String roomId, int peerId) {
    return roomId + "." + peerId;
  }

  /**
   * A peer disconnected.
   * 
   * @param roomId      Room ID.
   * @param peerId      Peer ID.
   * @param docId       Document ID.
   * @param closeReason Reason for the disconnection.
   * @param wsSession   The session that closed.
   */
  public void handlePeerDisconnected(String roomId, int peerId, String docId,
      String closeReason, Session wsSession) {
    String peerIdentifier = computeGlobalPeerUniqueIdentifier(roomId, peerId);
    // The entry is removed before the room lookup, so the map is cleaned up even if the room has
    // already closed; a session that another one of the peer replaced leaves the new one there.
    boolean current = mapGlobalPeerToWsSession.remove(peerIdentifier, wsSession);

    Optional<RoomBundle> roomOpt = roomsManager.getRoom(roomId);
    if (current && roomOpt.isPresent()) {
      // the room is still open.
      RoomExt room = roomOpt.get().getRoom();
      log.info("Peer disconnected {}({}) from {}, reason {}", peerId, docId, roomId, closeReason);
      room.setPeerConnectionState(peerId, false);
    }
  }
}
