package ro.dalvetec.servlet;

import com.google.common.net.MediaType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;

import org.xml.sax.SAXException;

import ro.dalvetec.ecss.dom.ETagData;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.WebappAuthorDocumentFactory;
import ro.dalvetec.ecss.extensions.api.webapp.ce.GroupChangesForMultiplePeersStrategy;
import ro.dalvetec.ecss.extensions.api.webapp.ce.GroupChangesForSinglePeerStrategy;
import ro.dalvetec.ecss.extensions.api.webapp.ce.SaveStrategy;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.URLStreamHandlerWithContextUtil;
import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;
import ro.dalvetec.servlet.collaboration.CollaborationRoom;
import ro.dalvetec.servlet.collaboration.RoomBundle;
import ro.dalvetec.servlet.collaboration.RoomClosedException;
import ro.dalvetec.servlet.collaboration.RoomsManagerWrapper;
import ro.dalvetec.servlet.config.SessionFilter;
import ro.dalvetec.servlet.data.FileInfo;
import ro.dalvetec.servlet.data.FileInfoFactory;
import ro.dalvetec.servlet.data.LoadedDocumentInfo;
import ro.dalvetec.servlet.data.LoadedDocumentInfoFactory;
import ro.dalvetec.servlet.util.FormParams;
import ro.dalvetec.servlet.util.RESTUtil;
import ro.dalvetec.servlet.util.URLParams;
import ro.dalvetec.xml.encoding.EncodingDetector;

/**
 * Opens documents for editing and disposes them.
 */
@Path("/rest/v28.1.0/doc")
public class RESTDocumentManager {

  /**
   * Opens the document at a URL. An XML document is read into the document model and kept for the
   * HTTP session; the answer is its {@link LoadedDocumentInfo} with the id and the dispose id. A
   * file that is not XML, or XML that is not well-formed, is answered with its {@link FileInfo}.
   * A document may be opened in a new collaboration room, whose creator the user is, or in the room
   * of another user, whose content it then gets.
   *
   * @param url The document URL, percent encoded.
   * @param roomId The collaboration room to join, or <code>null</code>.
   * @param roomType To open the document in a new room: "single-user" or "multi-user", its save
   * strategy.
   * @return The document or file info.
   * @throws DisposeIdRegisterException If the dispose id is in use.
   */
  @POST
  @Path("open")
  @Produces(javax.ws.rs.core.MediaType.APPLICATION_JSON)
  public FileInfo openDocument(@FormParam(FormParams.URL) String url,
      @FormParam(FormParams.ROOM_ID) String roomId, @FormParam(FormParams.ROOM_TYPE) String roomType,
      @Context HttpHeaders headers, @Context HttpServletRequest request) throws DisposeIdRegisterException {
    String sessionId = SessionFilter.SESSION_ID_THREAD_LOCAL.get().get();
    RoomsManagerWrapper roomsManager =
        (RoomsManagerWrapper) request.getServletContext().getAttribute(RoomsManagerWrapper.class.getName());
    // An unknown room id fails here, before anything is read from the URL.
    RoomBundle room = roomId == null ? null
        : roomsManager.getRoom(roomId).orElseThrow(() -> new RoomClosedException("No collaboration room " + roomId));
    // The service opens documents editable; the server's read-only headers may say otherwise.
    ReadOnlyStateLoadingOptions readOnlyOptions = new ReadOnlyStateLoadingOptions(false, null);
    FileInfoFactory fileInfoFactory = new FileInfoFactory();
    AuthorDocumentModel authorDocModel;
    try {
      URL docUrl = ServletUtil.getURLWithUserContext(url, request, headers);
      // Joining a room takes the document content from the room, not from the URL, and roomType is
      // not used.
      if (room != null) {
        return open(room.getRoom().createModel(docUrl.toExternalForm(), Collections.emptyMap(),
            URLStreamHandlerWithContextUtil.getInstance().getUserContext(docUrl)), room, sessionId, request);
      }
      ContentTypeDetector contentTypeDetector = new ContentTypeDetector();
      MediaType mediaType = contentTypeDetector.detect(docUrl);
      // A URL whose type is known to be non-XML gets file info without its content being read.
      if (mediaType != null) {
        return fileInfoFactory.getFileInfo(docUrl, mediaType.toString(), readOnlyOptions, null, sessionId);
      }
      URLConnection connection = docUrl.openConnection();
      byte[] bytes;
      try (InputStream in = connection.getInputStream()) {
        // The whole content is kept in memory, because it is both decoded here and possibly
        // returned as text below.
        bytes = in.readAllBytes();
      }
      // Reading the bytes as ISO-8859-1 maps each byte to one character, so the encoding
      // declaration can be found before the real encoding is known.
      String xml = new String(bytes, EncodingDetector.detectEncoding(
          new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.ISO_8859_1), null));
      ReadOnlyReason readOnlyReason = fileInfoFactory.getReadOnlyReasonForNonXmlFile(readOnlyOptions, connection).orElse(null);
      try {
        if (roomType != null) {
          // A new room gets a random id and is registered before the creator's model is made from
          // it.
          String newRoomId = UUID.randomUUID().toString();
          // The entity tag from the connection is the one this content was read with, so later
          // saves stay conditional on it.
          room = new RoomBundle(new CollaborationRoom(newRoomId, docUrl, xml, new ETagData(connection),
              getSaveStrategy(roomType)));
          roomsManager.addRoom(newRoomId, room);
          authorDocModel = room.getRoom().createModel(docUrl.toExternalForm(), Collections.singletonMap("room-creator",
              true), URLStreamHandlerWithContextUtil.getInstance().getUserContext(docUrl));
        } else {
          authorDocModel = WebappAuthorDocumentFactory.createAuthorDocumentModel(docUrl, xml, readOnlyReason,
              new ETagData(connection));
        }
      } catch (SAXException e) {
        // Content that is not well-formed XML is answered with file info only when the URL names a
        // non-XML type. Otherwise the parse error becomes an IO error answer.
        String contentType = contentTypeDetector.detectContentTypeOfNonXmlFileFromUrl(docUrl);
        if (contentType == null) {
          throw new IOException(e.getMessage(), e);
        }
        return fileInfoFactory.getFileInfo(docUrl, contentType, readOnlyOptions, xml, sessionId);
      }
    } catch (IOException e) {
      throw RESTUtil.getResponseForIoException(e);
    }

    return open(authorDocModel, room, sessionId, request);
  }

  /**
   * Keeps the document for the session.
   *
   * @param room The collaboration room of the document, or <code>null</code>.
   * @return Its info with the id and the dispose id.
   */
  private static LoadedDocumentInfo open(AuthorDocumentModel authorDocModel, RoomBundle room, String sessionId,
      HttpServletRequest request) throws DisposeIdRegisterException {
    ServletDocumentModelCache cache = ServletDocumentModelCache.getInstance();
    String docId = cache.allocateId();
    // The dispose id is a separate random UUID, so the document id does not reveal it.
    String disposeId = UUID.randomUUID().toString();
    ServletDocumentModel docModel = new ServletDocumentModel(authorDocModel, sessionId, null, room);
    // This throws DisposeIdRegisterException when the dispose id is already registered.
    cache.addDocumentModel(sessionId, docId, disposeId, docModel);
    LoadedDocumentInfo info = new LoadedDocumentInfoFactory(request.getServletContext(), sessionId)
        .buildDocumentInfo(docModel, docId);
    info.disposeId = disposeId;
    return info;
  }

  /**
   * @param roomType "single-user" (each save holds the changes of one peer) or "multi-user" (of all).
   */
  private static SaveStrategy getSaveStrategy(String roomType) {
    if ("single-user".equals(roomType)) {
      return new GroupChangesForSinglePeerStrategy();
    } else if ("multi-user".equals(roomType)) {
      return new GroupChangesForMultiplePeersStrategy();
    }
    // A room type other than the two known ones is a 400 answer. This method is only reached when
    // a room type was sent.
    throw new BadRequestException("Unknown room type " + roomType);
  }

  /**
   * Disposes the document of a dispose id; sent by a page that is being closed, so it needs no
   * session and answers nothing. An unknown or used dispose id is ignored.
   *
   * @param disposeId The dispose id given when the document was opened.
   * @param save <code>true</code> to save the document silently first.
   */
  @POST
  @Path("dispose/{disposeId}")
  public void dispose(@PathParam("disposeId") String disposeId,
      @DefaultValue("false") @QueryParam(URLParams.SAVE) boolean save) {
    ServletDocumentModelCache cache = ServletDocumentModelCache.getInstance();
    // The result is null for an unknown or already used dispose id, so a repeated call does
    // nothing.
    String docId = cache.markAsDisposed(disposeId);
    if (docId != null) {
      if (save) {
        // The document taken here is released in the finally block, before it is disposed of.
        ServletDocumentModel docModel = cache.getDocumentModelByIdUnchecked(docId);
        try {
          new SynchronousAutosaver().autosaveSilently(docModel);
        } finally {
          cache.releaseDocument(docId);
        }
      }
      // Disposal runs after the release above. Without save it runs at once.
      cache.disposeDocumentModel(docId);
    }
  }
}
