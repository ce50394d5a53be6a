package ro.dalvetec.servlet.collaboration.api;

/**
 * The selection of one peer of a collaboration room.
 */
public interface PeerSelection {

  int getPeerId();

  int getStartOffset();

  int getEndOffset();
}
