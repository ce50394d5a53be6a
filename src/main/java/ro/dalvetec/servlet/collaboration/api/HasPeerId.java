package ro.dalvetec.servlet.collaboration.api;

/** Something made by one peer of a collaboration session. */
public interface HasPeerId {
  int getPeerId();
}
