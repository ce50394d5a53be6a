package ro.dalvetec.servlet.collaboration;

/**
 * The collaboration room of a document was closed.
 */
public class RoomClosedException extends RuntimeException {

  public RoomClosedException(String message) {
    super(message);
  }
}
