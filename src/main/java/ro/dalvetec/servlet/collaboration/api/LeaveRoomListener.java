package ro.dalvetec.servlet.collaboration.api;

/**
 * Told when a peer leaves a collaboration room.
 */
public interface LeaveRoomListener {

  void peerLeft(int peerId);
}
