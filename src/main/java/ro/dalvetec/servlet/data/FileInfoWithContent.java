package ro.dalvetec.servlet.data;

import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;

/**
 * Details about a non-xml file.
 * 
 */
public class FileInfoWithContent extends FileInfo {
	/**
	 * The read-only reason for this document.
	 */
	public ReadOnlyReason readOnlyReason;
	
  /**
   * Text content of the file.
   */
  public String document;

  /**
   * Null when the content was supplied by the caller or the server sent no ETag.
   */
  public final String etag;

  /**
   * 
   * @param document Text content of the file.
   * @param contentType Media type of the file.
   * @param readOnlyReason Read-only reason object.
   * @param authenticatedUserName Name of the authenticated user.
   */
  public FileInfoWithContent(String document, String contentType, ReadOnlyReason readOnlyReason, String authenticatedUserName) {
    // Used when the content did not come from a connection, so there is no ETag.
    this(document, contentType, readOnlyReason, authenticatedUserName, null);
  }

  /**
   * A constructor.
   * 
   * @param document Text content of the file.
   * @param contentType Media type of the file.
   * @param readOnlyReason Read-only reason object.
   * @param authenticatedUserName Name of the authenticated user.
   * @param etag The ETag of the file, may be {@code null}
   */
  public FileInfoWithContent(String document, String contentType, ReadOnlyReason readOnlyReason, String authenticatedUserName, String etag) {
    super(contentType, authenticatedUserName);
    this.document = document;
    this.readOnlyReason = readOnlyReason;
    this.etag = etag;
  }

}
