/*
 * Builds a new DOM document builder from a fresh factory on each call, with namespace awareness
 * on, so parsed names keep their namespace URIs.
 */
package ro.dalvetec.xml.parser;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Makes XML parsers.
 */
public class ParserFactory {

  /**
   * @return A namespace aware DOM builder.
   */
  public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder();
  }
}
