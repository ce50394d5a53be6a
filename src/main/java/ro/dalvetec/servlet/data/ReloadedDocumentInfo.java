/*
 * Holds the fields sent to a client that reloads an open document. The content is rendered from
 * the model when the object is built, and the other fields are copied from the arguments.
 */
package ro.dalvetec.servlet.data;

import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * What the client is sent when it reloads an open document.
 */
public class ReloadedDocumentInfo {

  public final String content;
  public final boolean canUndo;
  public final boolean canRedo;
  public final String roomId;
  public final boolean isRoomCreator;

  public ReloadedDocumentInfo(AuthorDocumentModel model, boolean canUndo, boolean canRedo, String roomId,
      boolean isRoomCreator) {
    // A content read failure gives an empty string here rather than an exception.
    this.content = new AuthorDocumentModelInfoProvider(model).renderDocument().content;
    this.canUndo = canUndo;
    this.canRedo = canRedo;
    this.roomId = roomId;
    this.isRoomCreator = isRoomCreator;
  }
}
