package ro.dalvetec.ecss.extensions.s1000d.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * S1000D file helpers.
 */
public class S1000DUtil {

  /**
   * Holds only static helpers and is never instantiated.
   */
  private S1000DUtil() {
  }

  /**
   * Reads the file only up to its root element.
   *
   * @param fileURL         The file to check.
   * @param rootLocalName   The expected local name of the root element, such as "dmodule" or "pm".
   * @return true if the file is XML whose root element has that local name; false if it has
   *         another root, is not XML or cannot be read.
   */
  public static boolean isS1000DFile(URL fileURL, String rootLocalName) {
    if (fileURL == null || rootLocalName == null) {
      return false;
    }
    XMLInputFactory factory = XMLInputFactory.newFactory();
    // With DTD and external entity support off, checking a file loads no external DTD or entity.
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    try (InputStream in = fileURL.openStream()) {
      XMLStreamReader reader = factory.createXMLStreamReader(in);
      try {
        while (reader.hasNext()) {
          // The first start element is the root; the prolog, comments and processing instructions
          // before it are skipped. Only the local name is compared, so a namespace prefix does not
          // matter.
          if (reader.next() == XMLStreamConstants.START_ELEMENT) {
            return rootLocalName.equals(reader.getLocalName());
          }
        }
      } finally {
        // XMLStreamReader.close does not close the underlying stream; the try-with-resources
        // closes that.
        reader.close();
      }
    } catch (IOException | XMLStreamException e) {
      // Not readable or not XML: not an S1000D file.
    }
    // Also reached for a file with no elements at all.
    return false;
  }
}
