package ro.dalvetec.exml.project.c;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Finds the schema a document names on its root element (xsi:schemaLocation or
 * xsi:noNamespaceSchemaLocation).
 */
public class ProjectSchemaManager {

  private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

  private URL documentUrl;

  public void setDocumentUrl(URL documentUrl) {
    this.documentUrl = documentUrl;
  }

  /**
   * @return The schema named by the document, or null when it names none or cannot be read.
   * @throws MalformedURLException When the named location is not a URL.
   */
  public SchemaDescriptor getSchema() throws MalformedURLException {
    // An array so the anonymous handler can set the value.
    final String[] location = new String[1];
    try {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      spf.setNamespaceAware(true);
      spf.newSAXParser().parse(documentUrl.toString(), new DefaultHandler() {
        @Override
        public void startElement(String uri, String local, String qName, Attributes atts) throws SAXException {
          // schemaLocation holds pairs of namespace and location; only the first pair's location
          // is used.
          String pairs = atts.getValue(XSI, "schemaLocation");
          if (pairs != null) {
            String[] parts = pairs.trim().split("\\s+");
            // A single token, with no location, gives null.
            location[0] = parts.length > 1 ? parts[1] : null;
          } else {
            location[0] = atts.getValue(XSI, "noNamespaceSchemaLocation");
          }
          // Only the root element is needed, so throwing stops the parse there.
          throw new SAXException("root read");
        }
      });
    } catch (Exception e) {
      // the root element was read, or the document could not be parsed
    }
    // Relative locations resolve against the document's URL, so "a.xsd" means the file beside the
    // document.
    return location[0] == null ? null : new SchemaDescriptor(new URL(documentUrl, location[0]));
  }
}
