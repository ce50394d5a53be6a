/*
 * Defines a collaboration room in which several peers edit one document, and two static helpers
 * that read the room attributes of an editing context. Close listeners added here let RoomBundle
 * mark itself closed and let RoomsManagerWrapper drop the room from its map.
 */
package ro.dalvetec.servlet.collaboration.api;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.ce.PeerContext;
import ro.dalvetec.ecss.extensions.api.webapp.ce.RoomObserver;
import ro.dalvetec.ecss.extensions.api.webapp.ce.SaveStrategy;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.UserContext;

/**
 * A collaboration room: several peers editing one document.
 */
public interface RoomExt {

  /**
   * @return <code>true</code> if the editing session created the room.
   */
  static boolean isCreator(EditingSessionContext context) {
    // A missing or non-Boolean attribute counts as false.
    return Boolean.TRUE.equals(context.getAttribute("room-creator"));
  }

  /**
   * @return <code>true</code> if the editing session is shared with other peers.
   */
  static boolean isSharedSession(EditingSessionContext context) {
    // Any non-null "room-id" marks the session as shared; RoomsManagerUtil.getRoomId reads the
    // same attribute.
    return context.getAttribute("room-id") != null;
  }

  PeerContext getPeerContext(int peerId);

  RoomObserver getObserver();

  void close();

  AuthorDocumentModel createModel(String baseURI, Map<String, Object> options, UserContext userContext) throws IOException;

  boolean removePeer(int peerId);

  /**
   * PeerWebSocketEndpoint uses this to close sockets opened for peers that are not in the room.
   */
  boolean hasPeer(int peerId);

  void syncModel(AuthorDocumentModel model);

  void broadcastSelection(AuthorDocumentModel model);

  void setPeerConnectionState(int peerId, boolean isConnected);

  List<PeerSelection> getPeersSelection(AuthorDocumentModel myModel);

  void addUpdateHappenedListener(UpdateHappenedListener listener);

  void removeUpdateHappenedListener(UpdateHappenedListener listener);

  /**
   * RoomBundle and RoomsManagerWrapper each register one listener here, so closing a room both
   * marks its bundle closed and removes it from the rooms map.
   */
  void addCloseListener(RoomCloseListener listener);

  void removeCloseListener(RoomCloseListener listener);

  boolean canRedo(AuthorDocumentModel model);

  boolean canUndo(AuthorDocumentModel model);

  void redo(AuthorDocumentModel model);

  void undo(AuthorDocumentModel model);

  URL getDocumentURL();

  SaveStrategy getSaveStrategy();

  Map<String, Object> getCommonEditingContextAttributes();

  void addSelectionChangedListener(SelectionChangedListener listener);

  void removeSelectionChangedListener(SelectionChangedListener listener);

  void addLeaveRoomListener(LeaveRoomListener listener);

  void removeLeaveRoomListener(LeaveRoomListener listener);

  void writeExternal(ObjectOutputStream out) throws IOException;
}
