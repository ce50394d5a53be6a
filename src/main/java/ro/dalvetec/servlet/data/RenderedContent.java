package ro.dalvetec.servlet.data;

/**
 * The content of a document as sent to the client, and its type.
 */
public class RenderedContent {

  /**
   * Package-private, read directly within this package, as ReloadedDocumentInfo does with content.
   */
  final String content;
  final String contentType;

  public RenderedContent(String content, String contentType) {
    this.content = content;
    this.contentType = contentType;
  }
}
