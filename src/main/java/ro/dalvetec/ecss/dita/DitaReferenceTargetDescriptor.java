package ro.dalvetec.ecss.dita;

/**
 * An element of a DITA topic that a reference can point to: its fragment identifier
 * (<code>topicId</code> or <code>topicId/elementId</code>) and its element name.
 */
public class DitaReferenceTargetDescriptor {

  /**
   * The caller composes the id, for example "t1" for a topic or "t1/p2" for an element inside it.
   */
  private final String id;
  private final String elementName;

  public DitaReferenceTargetDescriptor(String id, String elementName) {
    this.id = id;
    this.elementName = elementName;
  }

  public String getId() {
    return id;
  }

  public String getElementName() {
    return elementName;
  }
}
