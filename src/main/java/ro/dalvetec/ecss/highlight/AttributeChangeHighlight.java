package ro.dalvetec.ecss.highlight;

import java.util.LinkedHashMap;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import ro.dalvetec.basic.xml.BasicXmlUtil;
import ro.dalvetec.ecss.changetracking.ChangeHighlight;
import ro.dalvetec.ecss.dom.NodeImpl;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;

/**
 * A tracked attribute change (inserted, modified, deleted) of an element: it covers the element's start marker and
 * keeps the attribute name and, for modified and deleted attributes, the old value among its properties.
 */
public class AttributeChangeHighlight extends ChangeHighlight {
  private String attributeName;
  private AuthorElement element;

  private AttributeChangeHighlight(PersistentHighlightType type, LinkedHashMap<String, String> properties) {
    // The offsets stay -1 until setElement ties the change to an element.
    super(-1, -1, type, properties);
  }

  /** Reads one attribute change record, pseudo-attributes like type="modified" author="x" oldValue="y". */
  public static AttributeChangeHighlight parse(String data) {
    // A null result means the data could not be read as pseudo-attributes.
    LinkedHashMap<String, String> props = BasicXmlUtil.extractPIAttributes(data, true);
    if (props == null) {
      throw new IllegalArgumentException("Invalid attribute change: " + data);
    }
    // The type is taken out of the properties so that toData, which writes it first, does not
    // write it twice.
    String type = props.remove("type");
    PersistentHighlightType hType;
    if ("inserted".equals(type)) {
      hType = PersistentHighlightType.CHANGE_ATTRIBUTE_INSERTED;
    } else if ("modified".equals(type)) {
      hType = PersistentHighlightType.CHANGE_ATTRIBUTE_MODIFIED;
    } else if ("removed".equals(type) || "deleted".equals(type)) {
      hType = PersistentHighlightType.CHANGE_ATTRIBUTE_DELETED;
    } else {
      // A missing type attribute also ends here, with "null" in the message.
      throw new IllegalArgumentException("Unknown attribute change type: " + type);
    }
    return new AttributeChangeHighlight(hType, props);
  }

  public String getAttributeName() {
    return attributeName;
  }

  public void setAttributeName(String attributeName) {
    this.attributeName = attributeName;
  }

  public AuthorElement getElement() {
    return element;
  }

  /** Ties the change to its element; from then on it covers the element's start marker. */
  public void setElement(AuthorElement element) throws BadLocationException {
    this.element = element;
    // The element must be a NodeImpl. A Swing Position follows edits made before it, so the change
    // stays on the start marker as the document changes.
    Position p = ((NodeImpl) element).getContent().createPosition(element.getStartOffset());
    // Start and end share one position.
    setPositions(p, p);
  }

  /** The change record as written back: its type first, then the other properties. */
  public String toData() {
    // Any type other than inserted or modified is written as "removed".
    String t = getType() == PersistentHighlightType.CHANGE_ATTRIBUTE_INSERTED ? "inserted"
        : getType() == PersistentHighlightType.CHANGE_ATTRIBUTE_MODIFIED ? "modified" : "removed";
    StringBuilder sb = new StringBuilder("type=\"").append(t).append('"');
    // Values are escaped on output; keys are written as they are.
    getProperties().forEach((k, v) -> sb.append(' ').append(k).append("=\"").append(BasicXmlUtil.escape(v)).append('"'));
    return sb.toString();
  }
}
