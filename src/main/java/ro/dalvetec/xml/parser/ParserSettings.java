package ro.dalvetec.xml.parser;

/** How XML text is parsed into a document. */
public class ParserSettings {
  /**
   * External DTDs load unless this is turned off; XmlParser.parse reads it.
   */
  private boolean loadExternalDTD = true;

  public boolean isLoadExternalDTD() {
    return loadExternalDTD;
  }

  public void setLoadExternalDTD(boolean loadExternalDTD) {
    this.loadExternalDTD = loadExternalDTD;
  }
}
