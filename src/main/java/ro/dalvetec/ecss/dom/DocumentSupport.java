package ro.dalvetec.ecss.dom;

/** How a document is written back: the serialization options and the info the writer needs. */
public class DocumentSupport {
  /**
   * There is one options object per support, so turning it off affects every later serialization
   * of the document.
   */
  private final SerializationOptions serializationOptions = new SerializationOptions();

  public SerializationOptions getSerializationOptions() {
    return serializationOptions;
  }

  /** What a full serialization of the document writes besides its nodes: its prolog and, when active, its highlights. */
  public SerializationInfo getSerializationInfo(DocumentImpl document) {
    // The active flag is read on each call, so the info follows the options as they are at that
    // moment.
    return new SerializationInfo(document.getDocumentTypeInfo(), serializationOptions.isActive());
  }

  /** Serialization options; when not active, the persistent highlights are not written as processing instructions. */
  public static class SerializationOptions {
    /**
     * Highlights are written by default.
     */
    private boolean active = true;

    public boolean isActive() {
      return active;
    }

    public void setActive(boolean active) {
      this.active = active;
    }
  }

  /** The prolog written before the nodes and whether highlights are written. */
  public static class SerializationInfo {
    private final String prolog;
    private final boolean writeHighlights;

    public SerializationInfo(String prolog, boolean writeHighlights) {
      this.prolog = prolog;
      this.writeHighlights = writeHighlights;
    }

    public String getProlog() {
      return prolog;
    }

    public boolean isWriteHighlights() {
      return writeHighlights;
    }
  }
}
