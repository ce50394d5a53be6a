package ro.dalvetec.servlet.collaboration.api;

/**
 * Collaboration room type: PeerSelection.
 */
public interface PeerSelection {
}
