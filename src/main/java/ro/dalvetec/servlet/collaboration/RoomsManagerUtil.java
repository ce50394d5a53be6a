package ro.dalvetec.servlet.collaboration;

import java.util.Optional;

import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Collaboration helpers.
 */
public class RoomsManagerUtil {

  private RoomsManagerUtil() {
  }

  /**
   * @param model A document.
   * @return The id of the collaboration room the document is edited in.
   */
  public static Optional<String> getRoomId(AuthorDocumentModel model) {
    EditingSessionContext context = model.getAuthorAccess().getEditorAccess().getEditingContext();
    // Empty when the editing context has no "room-id" attribute; a value that is not a String
    // throws ClassCastException.
    return Optional.ofNullable((String) context.getAttribute("room-id"));
  }
}
