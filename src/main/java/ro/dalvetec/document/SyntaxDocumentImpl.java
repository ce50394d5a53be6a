package ro.dalvetec.document;

/** A text document with the token marker of its kind of text. */
public class SyntaxDocumentImpl extends SyntaxDocumentBase {
  private static final long serialVersionUID = 1L;
  /**
   * Transient, so the token marker is not serialized with the document and is null after
   * deserialization.
   */
  private final transient Object tokenMarker;
  private final boolean readOnly;

  public SyntaxDocumentImpl(Object tokenMarker, boolean readOnly) {
    this.tokenMarker = tokenMarker;
    this.readOnly = readOnly;
  }

  public Object getTokenMarker() {
    return tokenMarker;
  }

  public boolean isReadOnly() {
    return readOnly;
  }
}
