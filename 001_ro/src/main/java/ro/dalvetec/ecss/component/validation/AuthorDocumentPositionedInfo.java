package ro.dalvetec.ecss.component.validation;

import ro.dalvetec.document.DocumentPositionedInfo;

/** A message about a place in the Author view of a document: its offset and length are content offsets. */
public class AuthorDocumentPositionedInfo extends DocumentPositionedInfo {
  public AuthorDocumentPositionedInfo(int severity, String message, String systemID, int offset, int length) {
    super(severity, message, systemID, offset, length);
  }
}
