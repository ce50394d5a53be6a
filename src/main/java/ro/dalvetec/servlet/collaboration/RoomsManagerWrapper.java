package ro.dalvetec.servlet.collaboration;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The open collaboration rooms, by room id. Kept as a servlet context attribute named after this
 * class. A room that closes is no longer found.
 */
public class RoomsManagerWrapper {

  /**
   * A concurrent map, since rooms are looked up from many threads; a null room id throws
   * NullPointerException.
   */
  private final Map<String, RoomBundle> rooms = new ConcurrentHashMap<>();

  public Optional<RoomBundle> getRoom(String roomId) {
    return Optional.ofNullable(rooms.get(roomId));
  }

  public void addRoom(String roomId, RoomBundle room) {
    rooms.put(roomId, room);
    // Removal is tied to the room's close, so getRoom returns empty once the room has closed.
    room.getRoom().addCloseListener(() -> rooms.remove(roomId));
  }

  public void removeRoom(String roomId) {
    rooms.remove(roomId);
  }
}
