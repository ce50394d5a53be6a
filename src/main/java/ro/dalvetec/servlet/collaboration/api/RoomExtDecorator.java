/*
 * Wraps another RoomExt and forwards each method to it, including equals, hashCode, toString and
 * writeExternal, keeping no state beyond the wrapped reference. Being abstract, it is used through
 * subclasses that override only the calls they change, while the rest reach the wrapped room
 * untouched.
 */
package ro.dalvetec.servlet.collaboration.api;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.ce.PeerContext;
import ro.dalvetec.ecss.extensions.api.webapp.ce.RoomObserver;
import ro.dalvetec.ecss.extensions.api.webapp.ce.SaveStrategy;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.UserContext;

public abstract class RoomExtDecorator implements RoomExt {

  /**
   * Wrapped room.
   */
  protected final RoomExt room;

  /**
   * Constructor.
   *
   * @param delegate Wrapped room.
   */
  public RoomExtDecorator(RoomExt delegate) {
    // The delegate is stored as given and every forwarded call dereferences it, so a null delegate
    // fails only when a method is first called.
    this.room = delegate;
  }

  @Override
  public PeerContext getPeerContext(int peerId) {
    return room.getPeerContext(peerId);
  }

  @Override
  public RoomObserver getObserver() {
    return room.getObserver();
  }

  @Override
  public void close() {
    room.close();
  }

  @Override
  public AuthorDocumentModel createModel(
      String baseURI,
      Map<String, Object> options,
      UserContext userContext)
          throws IOException {
    return room.createModel(baseURI, options, userContext);
  }

  @Override
  public boolean removePeer(int peerId) {
    return room.removePeer(peerId);
  }

  @Override
  public boolean hasPeer(int peerId) {
    return room.hasPeer(peerId);
  }

  @Override
  public void syncModel(AuthorDocumentModel model) {
    room.syncModel(model);
  }

  @Override
  public void broadcastSelection(AuthorDocumentModel model) {
    room.broadcastSelection(model);
  }

  @Override
  public void setPeerConnectionState(int peerId, boolean isConnected) {
    room.setPeerConnectionState(peerId, isConnected);
  }

  @Override
  public List<PeerSelection> getPeersSelection(AuthorDocumentModel myModel) {
    return room.getPeersSelection(myModel);
  }

  /**
   * Adding and removing both go to the wrapped room's own methods, so a listener added through the
   * decorator can be removed on the bare room, and the reverse.
   */
  @Override
  public void addUpdateHappenedListener(UpdateHappenedListener listener) {
    room.addUpdateHappenedListener(listener);
  }

  @Override
  public void removeUpdateHappenedListener(UpdateHappenedListener listener) {
    room.removeUpdateHappenedListener(listener);
  }

  @Override
  public void addCloseListener(RoomCloseListener listener) {
    room.addCloseListener(listener);
  }

  @Override
  public void removeCloseListener(RoomCloseListener listener) {
    room.removeCloseListener(listener);
  }

  @Override
  public boolean canRedo(AuthorDocumentModel model) {
    return room.canRedo(model);
  }

  @Override
  public boolean canUndo(AuthorDocumentModel model) {
    return room.canUndo(model);
  }

  @Override
  public void redo(AuthorDocumentModel model) {
    room.redo(model);
  }

  @Override
  public void undo(AuthorDocumentModel model) {
    room.undo(model);
  }

  @Override
  public URL getDocumentURL() {
    return room.getDocumentURL();
  }

  @Override
  public SaveStrategy getSaveStrategy() {
    return room.getSaveStrategy();
  }

  @Override
  public Map<String, Object> getCommonEditingContextAttributes() {
    return room.getCommonEditingContextAttributes();
  }

  @Override
  public void addSelectionChangedListener(SelectionChangedListener listener) {
    room.addSelectionChangedListener(listener);
  }

  @Override
  public void removeSelectionChangedListener(SelectionChangedListener listener) {
    room.removeSelectionChangedListener(listener);
  }

  @Override
  public void addLeaveRoomListener(LeaveRoomListener listener) {
    room.addLeaveRoomListener(listener);
  }

  @Override
  public void removeLeaveRoomListener(LeaveRoomListener listener) {
    room.removeLeaveRoomListener(listener);
  }

  /**
   * Only the wrapped room is written, so unless a subclass overrides this, the serialized form
   * carries nothing of the decorator.
   */
  @Override
  public void writeExternal(ObjectOutputStream out) throws IOException {
    room.writeExternal(out);
  }

  /**
   * Hashes exactly as the wrapped room does, which matches equals below, where a decorator is
   * equal to its bare room.
   */
  @Override
  public int hashCode() {
    return room.hashCode();
  }

  /**
   * Two decorators compare by their wrapped rooms, so decorators of different subclasses around
   * equal rooms are equal; any other object, an undecorated room included, is compared with the
   * wrapped room directly, so new X(r).equals(r) returns r.equals(r).
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof RoomExtDecorator) {
      RoomExtDecorator other = (RoomExtDecorator)obj;
      return this.room.equals(other.room);
    }

    return room.equals(obj);
  }

  @Override
  public String toString() {
    return room.toString();
  }

}
