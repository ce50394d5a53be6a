package ro.dalvetec.servlet.collaboration.api;

/**
 * Collaboration room type: LeaveRoomListener.
 */
public interface LeaveRoomListener {
}
