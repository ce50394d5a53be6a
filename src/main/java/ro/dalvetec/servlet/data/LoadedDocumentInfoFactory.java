/*
 * Builds the client views of an open document from a ServletDocumentModel. An instance keeps the
 * servlet context, used to look up the collaboration rooms manager, and the session context id,
 * used to resolve the user name. buildDocumentInfo creates the LoadedDocumentInfo, appends a
 * read-only message, then fills peer selections, room data and the id. The static
 * buildReloadedDocumentInfo needs no context and reads room data straight from the editing
 * context.
 */
package ro.dalvetec.servlet.data;

import java.util.Optional;

import javax.servlet.ServletContext;

import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.WebappMessage;
import ro.dalvetec.ecss.extensions.api.webapp.access.IWebappAuthorEditorAccess;
import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;
import ro.dalvetec.servlet.ServletDocumentModel;
import ro.dalvetec.servlet.collaboration.RoomsManagerUtil;
import ro.dalvetec.servlet.collaboration.RoomsManagerWrapper;
import ro.dalvetec.servlet.collaboration.api.RoomExt;
import ro.dalvetec.servlet.util.ApplicationUserUtils;

public class LoadedDocumentInfoFactory {

  private ServletContext context;
  private String contextId;

  public LoadedDocumentInfoFactory(ServletContext context, String contextId) {
    this.context = context;
    this.contextId = contextId;
  }

  /**
   * The rooms manager is stored in the servlet context under its class name; when none is
   * registered the result is empty.
   */
  private Optional<RoomsManagerWrapper> getRoomManager() {
    return Optional.ofNullable((RoomsManagerWrapper) context.getAttribute(RoomsManagerWrapper.class.getName()));
  }
  
  public LoadedDocumentInfo buildDocumentInfo(ServletDocumentModel docModel, String docId) throws AssertionError {
    AuthorDocumentModel authorDocModel = docModel.getAuthorDocumentModel();
    String authenticatedUserName = ApplicationUserUtils.getAuthenticatedUserName(contextId);
    LoadedDocumentInfo loadedDocumentInfo = new LoadedDocumentInfo(authorDocModel, authenticatedUserName);
    
    // When the editor reports a read-only reason, its message is added to the document's messages.
    ReadOnlyReason readOnlyReason =
        ((IWebappAuthorEditorAccess) authorDocModel.getAuthorAccess().getEditorAccess()).getReadOnlyReason();
    if (readOnlyReason != null) {
      String readOnlyMessage = readOnlyReason.getMessage();
      loadedDocumentInfo.addMessage(new WebappMessage(1, "", readOnlyMessage, true));
    }
    // Peer selections are set only when a rooms manager exists; otherwise the empty default stays.
    getRoomManager().ifPresent(
        (RoomsManagerWrapper roomsManager) -> loadedDocumentInfo.setPeerSelections(docModel.getPeerSelections(roomsManager)));

    // The room id is null when the model belongs to no room.
    loadedDocumentInfo.setRoomId(RoomsManagerUtil.getRoomId(authorDocModel).orElse(null));
    loadedDocumentInfo.setRoomCreator(RoomExt.isCreator(authorDocModel.getAuthorAccess().getEditorAccess().getEditingContext()));
    loadedDocumentInfo.setId(docId);
    return loadedDocumentInfo;
  }

  /**
   * Unlike buildDocumentInfo, this reads the room id from the editing context attribute "room-id"
   * directly.
   */
  public static ReloadedDocumentInfo buildReloadedDocumentInfo(
      ServletDocumentModel docModel) {
    AuthorDocumentModel authorDocModel = docModel.getAuthorDocumentModel();
    EditingSessionContext context = docModel.getAuthorDocumentModel().getAuthorAccess().getEditorAccess().getEditingContext();
    String roomId = (String) context.getAttribute ("room-id");
    boolean isRoomCreator = RoomExt.isCreator(context);
    // The first two entries of the undo state are passed positionally, so the array needs at least
    // two elements.
    boolean[] undoState = docModel.getUndoState();

    return new ReloadedDocumentInfo(authorDocModel, undoState[0], undoState[1], roomId, isRoomCreator);
  }
}
