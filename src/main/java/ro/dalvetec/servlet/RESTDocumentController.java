package ro.dalvetec.servlet;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.locks.Lock;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.Form;

import com.fasterxml.jackson.databind.ObjectMapper;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorOperationWithResult;
import ro.dalvetec.ecss.extensions.api.webapp.WebappRestSafe;
import ro.dalvetec.servlet.collaboration.RoomBundle;
import ro.dalvetec.servlet.data.LoadedDocumentInfoFactory;
import ro.dalvetec.servlet.data.ReloadedDocumentInfo;
import ro.dalvetec.servlet.data.SaveReport;
import ro.dalvetec.servlet.data.SaveReportWithUpdate;
import ro.dalvetec.servlet.errors.RestResponseException;
import ro.dalvetec.servlet.patches.DocumentUpdate;
import ro.dalvetec.servlet.patches.Selection;
import ro.dalvetec.servlet.save.DocumentSnapshotSaveResult;
import ro.dalvetec.servlet.save.EditorSnapshotSaver;
import ro.dalvetec.servlet.save.concurrent.ConcurrentEditorSnapshotSaverFactory;
import ro.dalvetec.servlet.save.nonconcurrent.RegularEditorSnapshotSaver;
import ro.dalvetec.servlet.util.FormParams;
import ro.dalvetec.servlet.util.RESTUtil;

/**
 * The editing endpoints of one open document, reached through {@link RESTDocumentControllers}.
 * The document stays held until {@link #editFinished()}, which every endpoint calls.
 */
public class RESTDocumentController {

  /**
   * The document edited.
   */
  protected final ServletDocumentModel documentModel;

  public RESTDocumentController(ServletDocumentModel documentModel) {
    this.documentModel = documentModel;
  }

  /**
   * @return The current content of the document, with its undo and redo state.
   */
  @POST
  @Path("reload")
  @Produces(MediaType.APPLICATION_JSON)
  public ReloadedDocumentInfo reload() {
    try {
      // The finally block releases the document even when building the info throws.
      return LoadedDocumentInfoFactory.buildReloadedDocumentInfo(documentModel);
    } finally {
      editFinished();
    }
  }

  /**
   * Takes back the last edit; in a collaboration room, the last edit of this peer, on every peer's
   * document.
   *
   * @return The state of the document.
   */
  @POST
  @Path("undo")
  @Produces(MediaType.APPLICATION_JSON)
  public DocumentUpdate undo() {
    try {
      AuthorDocumentModel model = documentModel.getAuthorDocumentModel();
      Optional<RoomBundle> room = documentModel.getRoomEvenIfPeerNotInIt();
      if (room.isPresent()) {
        // Inside a room the undo goes through the room, so every peer's copy of the document
        // changes.
        room.get().getRoom().undo(model);
      } else {
        model.getAuthorDocumentController().undo();
      }
      return documentModel.getUpdate();
    } finally {
      editFinished();
    }
  }

  /**
   * Saves the document and its unsaved references where they were read from, conditional on the
   * entity tags they were read with; in a collaboration room, by the room's save strategy under
   * the room lock.
   *
   * @return The saved references and the state of the document.
   */
  @POST
  @Path("save")
  @Produces(MediaType.APPLICATION_JSON)
  public SaveReport save() {
    try {
      AuthorAccess authorAccess = documentModel.getAuthorDocumentModel().getAuthorAccess();
      Optional<RoomBundle> room = documentModel.getRoomEvenIfPeerNotInIt();
      // A room gets the room's concurrent saver; a document outside a room gets a regular one.
      EditorSnapshotSaver saver = createSaver(authorAccess, room);
      List<DocumentSnapshotSaveResult> results;
      Optional<Lock> lock = room.map(RoomBundle::getLock);
      // The lock is held from taking the snapshots to the end of writing them, so no other peer's
      // edit can fall between the two. The finally block always unlocks it.
      lock.ifPresent(Lock::lock);
      try {
        results = saver.saveSnapshots(saver.takeSnapshots(authorAccess), false);
      } finally {
        lock.ifPresent(Lock::unlock);
      }
      // Only the regular saver refreshes the document's entity tags from the results, so its next
      // save is conditional on what was just written.
      if (saver instanceof RegularEditorSnapshotSaver) {
        ((RegularEditorSnapshotSaver) saver).updateEtagsFrom(results, documentModel.getAuthorDocumentModel());
      }
      List<URL> savedReferences = new ArrayList<>();
      for (DocumentSnapshotSaveResult result : results) {
        // The first failed result ends the request. Later results are not looked at, and
        // references saved before it are not reported.
        if (result.getSaveException().isPresent()) {
          // Taking the snapshot marked the document saved; it is not.
          if (!result.getSnapshot().isReference()) {
            // Only the main document is marked modified again; a failed reference is left as the
            // snapshot marked it.
            authorAccess.getEditorAccess().setModified(true);
          }
          throw result.getSaveException().get();
        }
        if (result.getSnapshot().isReference()) {
          savedReferences.add(result.getSnapshot().getUrl());
        }
      }
      return new SaveReportWithUpdate(savedReferences, false, documentModel.getUpdate());
    } catch (IOException e) {
      throw RESTUtil.getResponseForIoException(e);
    } finally {
      editFinished();
    }
  }

  /**
   * Writes the document to another URL.
   *
   * @param url The URL to write to, percent encoded.
   * @return The save report.
   */
  @POST
  @Path("saveAs")
  @Produces(MediaType.APPLICATION_JSON)
  public SaveReport saveAs(@FormParam(FormParams.URL) String url,
      @Context HttpHeaders headers, @Context HttpServletRequest request) {
    try {
      URL saveAsUrl = ServletUtil.getURLWithUserContext(url, request, headers);
      AuthorAccess authorAccess = documentModel.getAuthorDocumentModel().getAuthorAccess();
      EditorSnapshotSaver saver = createSaver(authorAccess, documentModel.getRoomEvenIfPeerNotInIt());
      // Only the main document is snapshotted and written, so the report never lists references.
      saver.saveAsFromSnapshots(Collections.singletonList(saver.takeMainDocumentSnapshot(authorAccess)), saveAsUrl);
      return new SaveReport(Collections.emptyList(), false);
    } catch (IOException e) {
      throw RESTUtil.getResponseForIoException(e);
    } finally {
      editFinished();
    }
  }

  /**
   * Runs an operation on the document at the client's selection. Only the operations marked
   * {@link WebappRestSafe} run.
   *
   * @param className The class of the operation.
   * @param arguments Its arguments, as a JSON object.
   * @param selection The client's selection.
   * @return The result of the operation and the state of the document.
   */
  @POST
  @Path("operation")
  @Produces(MediaType.APPLICATION_JSON)
  public OperationResult runOperation(@FormParam("className") String className,
      @DefaultValue("{}") @FormParam("arguments") String arguments, @Form Selection selection) {
    try {
      // The class is loaded without running its static initializers, so no code of a rejected
      // class runs before the two checks below.
      Class<?> operationClass = Class.forName(className, false, Thread.currentThread().getContextClassLoader());
      if (!operationClass.isAnnotationPresent(WebappRestSafe.class)
          || !AuthorOperationWithResult.class.isAssignableFrom(operationClass)) {
        throw new RestResponseException("Not an operation clients may run: " + className, Response.Status.FORBIDDEN,
            "error");
      }
      // The arguments are parsed before the selection is applied, so malformed JSON fails without
      // touching the document. The default "{}" gives an empty map, and args::get answers null for
      // any key that is absent.
      Map<?, ?> args = new ObjectMapper().readValue(arguments, Map.class);
      documentModel.prepareWithoutOffsetCheck(selection);
      AuthorOperationWithResult operation =
          (AuthorOperationWithResult) operationClass.getDeclaredConstructor().newInstance();
      String result = operation.doOperation(documentModel.getAuthorDocumentModel(), args::get);
      return new OperationResult(result, documentModel.getUpdate());
    } catch (ReflectiveOperationException | IOException | AuthorOperationException | IllegalArgumentException e) {
      throw new RestResponseException(e.getMessage(), Response.Status.BAD_REQUEST, "error", e);
    } finally {
      // The document is released on every path, including a 403 or 400 answer.
      editFinished();
    }
  }

  /**
   * What an operation answers: its result and the state of the document after it.
   */
  public static class OperationResult {
    private final String result;
    private final DocumentUpdate documentUpdate;

    public OperationResult(String result, DocumentUpdate documentUpdate) {
      this.result = result;
      this.documentUpdate = documentUpdate;
    }

    public String getResult() {
      return result;
    }

    public DocumentUpdate getDocumentUpdate() {
      return documentUpdate;
    }
  }

  private static EditorSnapshotSaver createSaver(AuthorAccess authorAccess, Optional<RoomBundle> room) {
    return room.isPresent()
        ? ConcurrentEditorSnapshotSaverFactory.build(authorAccess.getEditorAccess(), room.get())
        : new RegularEditorSnapshotSaver();
  }

  /**
   * Called when an edit is done, to let go of the document.
   */
  protected void editFinished() {
    // The caller decides how the document is let go.
  }
}
