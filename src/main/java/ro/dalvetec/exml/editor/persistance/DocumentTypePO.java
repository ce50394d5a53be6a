package ro.dalvetec.exml.editor.persistance;

/**
 * A stored document type (a framework such as DITA or DocBook).
 */
public class DocumentTypePO {

  private final String name;

  /**
   * The name is fixed for the life of the object.
   */
  public DocumentTypePO(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
