/*
 * Extends DocumentInfo with what a client needs for a loaded document: stripped URL, locking flag,
 * length, collaboration room and peer selections. Every constructor wraps the model in one
 * AuthorDocumentModelInfoProvider and hands it to the private constructor, which feeds both the
 * super call and the own fields. Room, creator and peer fields are filled afterwards through
 * package-private setters by LoadedDocumentInfoFactory.
 */
package ro.dalvetec.servlet.data;

import java.util.Collections;
import java.util.List;

import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.servlet.patches.PeerSelectionUpdate;

public class LoadedDocumentInfo extends DocumentInfo {
	public String url;
  public boolean lockingEnabled;
  public String roomId;
  public boolean isRoomCreator;
  /**
   * Starts empty, so it is never null when no rooms manager sets it.
   */
  public List<PeerSelectionUpdate> peerSelections = Collections.emptyList();
  public long documentLength;
  /**
   * The token with which the client disposes the document without its session.
   */
  public String disposeId;

	/**
	 * Leaves the authenticated user name null.
	 */
	public LoadedDocumentInfo(AuthorDocumentModel authorDocModel) {
    this(new AuthorDocumentModelInfoProvider(authorDocModel), null);
  }

  /**
   * Taking the provider as a parameter lets one instance serve the super call, which must come
   * first, and the field assignments below it.
   */
  private LoadedDocumentInfo(AuthorDocumentModelInfoProvider docModelInfoProvider, String authenticatedUserName) {
    super(
        docModelInfoProvider.renderDocument(),
        docModelInfoProvider.getDocumentTypeId(),
        docModelInfoProvider.getMessages(),
        docModelInfoProvider.isDocEditable(),
        docModelInfoProvider.getReadOnlyReason(),
        docModelInfoProvider.getAllHighlights(),
        docModelInfoProvider.getAuthorNumber(),
        docModelInfoProvider.getActiveCssGroups(),
        docModelInfoProvider.isTrackChangesEnabled(),
        authenticatedUserName);

    this.url = docModelInfoProvider.getStrippedDocumentUrl();
    this.lockingEnabled = docModelInfoProvider.isLockingEnabled();
    this.documentLength = docModelInfoProvider.getDocumentLength();
  }
  
  public LoadedDocumentInfo(AuthorDocumentModel authorDocModel, String authenticatedUserName) {
    this(new AuthorDocumentModelInfoProvider(authorDocModel), authenticatedUserName);
  }

  void setRoomId(String roomId) {
    this.roomId = roomId;
  }

  void setRoomCreator(boolean isRoomCreator) {
    this.isRoomCreator = isRoomCreator;
  }

  void setPeerSelections(List<PeerSelectionUpdate> peerSelections) {
    this.peerSelections = peerSelections;
  }
}
