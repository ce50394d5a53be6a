package ro.dalvetec.servlet.patches;

/**
 * The selection of another peer of a collaboration room, as sent to the client.
 */
public class PeerSelectionUpdate {

  /**
   * The peer id tells the client which collaborator this selection belongs to. Values are stored
   * as given.
   */
  private final int peerId;
  private final CaretPosition start;
  private final CaretPosition end;

  public PeerSelectionUpdate(int peerId, CaretPosition start, CaretPosition end) {
    this.peerId = peerId;
    this.start = start;
    this.end = end;
  }

  public int getPeerId() {
    return peerId;
  }

  public CaretPosition getStart() {
    return start;
  }

  public CaretPosition getEnd() {
    return end;
  }
}
