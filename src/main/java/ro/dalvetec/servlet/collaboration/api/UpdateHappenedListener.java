package ro.dalvetec.servlet.collaboration.api;

/**
 * Told when a peer of a collaboration room changed the document.
 */
public interface UpdateHappenedListener {

  /**
   * The room id comes with the peer id, so one listener can serve several rooms.
   */
  void updateHappened(String roomId, int peerId);
}
