package ro.dalvetec.servlet.collaboration.api;

/**
 * Told when a collaboration room closes.
 */
public interface RoomCloseListener {

  /**
   * RoomBundle and RoomsManagerWrapper each register one of these to track closing.
   */
  void roomClosed();
}
