package ro.dalvetec.ecss.extensions.api.webapp.ce;

/**
 * One peer of a collaboration room.
 */
public interface PeerContext {

  /**
   * An int id, the kind that RoomObserver.sync passes to its callback.
   */
  int getPeerId();
}
