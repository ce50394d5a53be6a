package ro.dalvetec.servlet;

import java.util.Optional;

import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.servlet.collaboration.RoomBundle;

/**
 * A document held by {@link ServletDocumentModelCache} for one editing session: the document, the
 * HTTP session that owns it, its parent document and its collaboration room.
 */
public class ServletDocumentModel {

  private final AuthorDocumentModel authorDocumentModel;
  private final String sessionId;
  private final String parentDocumentId;
  private final RoomBundle room;

  /**
   * @param authorDocumentModel The document.
   * @param sessionId The id of the owner HTTP session.
   * @param parentDocumentId The id of the parent document, or <code>null</code>.
   * @param room The collaboration room, or <code>null</code>.
   */
  public ServletDocumentModel(AuthorDocumentModel authorDocumentModel, String sessionId,
      String parentDocumentId, RoomBundle room) {
    this.authorDocumentModel = authorDocumentModel;
    this.sessionId = sessionId;
    this.parentDocumentId = parentDocumentId;
    this.room = room;
  }

  public AuthorDocumentModel getAuthorDocumentModel() {
    return authorDocumentModel;
  }

  public String getSessionId() {
    return sessionId;
  }

  public String getParentDocumentId() {
    return parentDocumentId;
  }

  /**
   * @return The collaboration room of the document, even when this peer has left it.
   */
  public Optional<RoomBundle> getRoomEvenIfPeerNotInIt() {
    return Optional.ofNullable(room);
  }

  /**
   * Lets go of the document.
   */
  public void dispose() {
    authorDocumentModel.dispose();
  }
}
