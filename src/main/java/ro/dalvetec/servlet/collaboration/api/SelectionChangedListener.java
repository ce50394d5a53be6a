package ro.dalvetec.servlet.collaboration.api;

/**
 * Told when a peer of a collaboration room moved its selection.
 */
public interface SelectionChangedListener {

  void selectionChanged(int peerId);
}
