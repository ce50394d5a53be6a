package ro.dalvetec.servlet.collaboration.api;

/**
 * Collaboration room type: RoomCloseListener.
 */
public interface RoomCloseListener {
}
