package ro.dalvetec.xsd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * STAND-IN for the schema model of the desktop editor's schema diagram (a host program that is
 * not part of this product's sources). It only lists the top-level components of an XML Schema
 * (kind and name), which is what the stand-in diagram renderer draws.
 */
public class SchemaModel {

  private static final String XS = "http://www.w3.org/2001/XMLSchema";

  private final String systemId;
  private final List<String> components;

  /**
   * @param systemId The schema location.
   * @param components The top-level components, as "kind name".
   */
  public SchemaModel(String systemId, List<String> components) {
    this.systemId = systemId;
    this.components = components;
  }

  /**
   * Reads the top-level components of an XML Schema file.
   */
  public static SchemaModel load(File xsd) throws IOException {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      Element root = f.newDocumentBuilder().parse(xsd).getDocumentElement();
      if (!XS.equals(root.getNamespaceURI()) || !"schema".equals(root.getLocalName())) {
        throw new IOException("Not an XML Schema: " + xsd);
      }
      List<String> components = new ArrayList<>();
      for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element && XS.equals(n.getNamespaceURI())
            && ((Element) n).hasAttribute("name")) {
          components.add(n.getLocalName() + " " + ((Element) n).getAttribute("name"));
        }
      }
      return new SchemaModel(xsd.toURI().toString(), components);
    } catch (ParserConfigurationException | SAXException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  public String getSystemId() {
    return systemId;
  }

  public List<String> getComponents() {
    return Collections.unmodifiableList(components);
  }
}
