package ro.dalvetec.servlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.ws.rs.BadRequestException;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorIdIndex;
import ro.dalvetec.servlet.collaboration.RoomBundle;
import ro.dalvetec.servlet.collaboration.RoomClosedException;
import ro.dalvetec.servlet.collaboration.RoomsManagerUtil;
import ro.dalvetec.servlet.collaboration.RoomsManagerWrapper;
import ro.dalvetec.servlet.collaboration.api.PeerSelection;
import ro.dalvetec.servlet.patches.CaretPosition;
import ro.dalvetec.servlet.patches.DocumentUpdate;
import ro.dalvetec.servlet.patches.PeerSelectionUpdate;
import ro.dalvetec.servlet.patches.Selection;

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
   * @throws RoomClosedException If the room was closed.
   */
  public Optional<RoomBundle> getRoomEvenIfPeerNotInIt() {
    // A closed room throws instead of giving an empty result, so callers can tell a closed room
    // from a document without one.
    if (room != null && room.isClosed()) {
      throw new RoomClosedException("The collaboration room of the document was closed");
    }
    return Optional.ofNullable(room);
  }

  /**
   * Puts the caret where the client has it before an edit.
   *
   * @param caret The client's caret, or <code>null</code> to leave the caret where it is.
   * @throws BadRequestException If the caret is outside the document.
   */
  public void prepare(CaretPosition caret) {
    if (caret != null) {
      int offset = caret.getOffset(authorDocumentModel.getNodeIndexer());
      int length = authorDocumentModel.getAuthorDocumentController().getAuthorDocumentNode().getLength();
      // The end of the document is a valid caret, so offsets 0 to length inclusive are accepted.
      // With length 10, offset 10 passes and 11 fails.
      if (offset < 0 || offset > length) {
        throw new BadRequestException("Caret outside the document: " + offset);
      }
      // Equal start and end make an empty selection, which places the caret.
      authorDocumentModel.getAuthorAccess().getEditorAccess().select(offset, offset);
    }
  }

  /**
   * Selects what the client has selected before an edit, trusting its offsets.
   *
   * @param selection The client's selection.
   */
  public void prepareWithoutOffsetCheck(Selection selection) {
    // Only the start position is tested; an end position is expected whenever a start one is
    // given. Neither is checked against the document length.
    if (selection.getStartCaretPosition() != null) {
      AuthorIdIndex<AuthorNode> index = authorDocumentModel.getNodeIndexer();
      authorDocumentModel.getAuthorAccess().getEditorAccess().select(
          selection.getStartCaretPosition().getOffset(index), selection.getEndCaretPosition().getOffset(index));
    }
  }

  /**
   * @return The state of the document after an edit, for the client.
   */
  public DocumentUpdate getUpdate() {
    AuthorAccess access = authorDocumentModel.getAuthorAccess();
    AuthorEditorAccess editor = access.getEditorAccess();
    AuthorIdIndex<AuthorNode> index = authorDocumentModel.getNodeIndexer();
    // A selection edge that cannot be turned into a caret position is sent to the client as null.
    CaretPosition start = CaretPosition.createCaretPosition(editor.getSelectionStart(), access, index, false, false).orElse(null);
    CaretPosition end = CaretPosition.createCaretPosition(editor.getSelectionEnd(), access, index, true, false).orElse(null);
    // Index 0 is undo and index 1 is redo, as built by getUndoState.
    boolean[] undoState = getUndoState();
    return new DocumentUpdate(start, end, editor.isModified(), undoState[0], undoState[1]);
  }

  /**
   * @return Whether undo and redo are possible, in this order.
   */
  public boolean[] getUndoState() {
    return new boolean[] {
        authorDocumentModel.getAuthorDocumentController().canUndo(),
        authorDocumentModel.getAuthorDocumentController().canRedo()};
  }

  /**
   * @param roomsManager The open collaboration rooms.
   * @return The selections of the other peers editing the document.
   */
  public List<PeerSelectionUpdate> getPeerSelections(RoomsManagerWrapper roomsManager) {
    List<PeerSelectionUpdate> selections = new ArrayList<>();
    // The room is looked up among the open rooms by the room ID of the document, not taken from
    // the room field. With no ID or no open room, the list stays empty.
    Optional<RoomBundle> roomOpt = RoomsManagerUtil.getRoomId(authorDocumentModel).flatMap(roomsManager::getRoom);
    if (roomOpt.isPresent()) {
      AuthorAccess access = authorDocumentModel.getAuthorAccess();
      AuthorIdIndex<AuthorNode> index = authorDocumentModel.getNodeIndexer();
      for (PeerSelection selection : roomOpt.get().getRoom().getPeersSelection(authorDocumentModel)) {
        selections.add(new PeerSelectionUpdate(selection.getPeerId(),
            CaretPosition.createCaretPosition(selection.getStartOffset(), access, index, false, false).orElse(null),
            CaretPosition.createCaretPosition(selection.getEndOffset(), access, index, true, false).orElse(null)));
      }
    }
    return selections;
  }

  /**
   * Lets go of the document.
   */
  public void dispose() {
    // Only the document is disposed; the room is left as it is.
    authorDocumentModel.dispose();
  }
}
