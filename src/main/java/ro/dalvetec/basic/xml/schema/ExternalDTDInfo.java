package ro.dalvetec.basic.xml.schema;

/** The external DTD a document is parsed with when it declares none itself. */
public class ExternalDTDInfo {
  private final String publicId;
  private final String systemId;

  public ExternalDTDInfo(String publicId, String systemId) {
    this.publicId = publicId;
    this.systemId = systemId;
  }

  public String getPublicId() {
    return publicId;
  }

  public String getSystemId() {
    return systemId;
  }
}
