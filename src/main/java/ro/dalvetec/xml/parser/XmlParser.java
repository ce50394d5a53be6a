package ro.dalvetec.xml.parser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** A SAX parser (the JDK's) set up once: namespace aware, reporting comments, CDATA and entity boundaries. */
public class XmlParser {
  /**
   * Each parse makes a new SAXParser from this factory, so the constructor settings apply to every
   * parse.
   */
  private final SAXParserFactory factory = SAXParserFactory.newInstance();
  private final boolean lexical;

  public XmlParser(boolean namespaceAware, boolean namespacePrefixes, boolean lexical) {
    factory.setNamespaceAware(namespaceAware);
    try {
      // A parser that does not support the feature fails here, as an unchecked exception, not at
      // parse time.
      factory.setFeature("http://xml.org/sax/features/namespace-prefixes", namespacePrefixes);
    } catch (ParserConfigurationException | SAXException e) {
      throw new IllegalStateException(e);
    }
    this.lexical = lexical;
  }

  /** Parses the input; a handler that is also a LexicalHandler receives the lexical events too. */
  public void parse(InputSource input, DefaultHandler handler, ParserSettings settings) throws IOException, SAXException {
    try {
      // A new parser per call, so the DTD feature and lexical handler set below do not carry over
      // to later parses.
      SAXParser parser = factory.newSAXParser();
      if (settings != null && !settings.isLoadExternalDTD()) {
        // Set only to turn loading off; otherwise the parser default stays. A parser without this
        // feature throws SAXNotRecognizedException.
        parser.getXMLReader().setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      // Lexical events are wired only when enabled at construction and the handler implements
      // LexicalHandler.
      if (lexical && handler instanceof org.xml.sax.ext.LexicalHandler) {
        parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
      }
      parser.parse(input, handler);
    } catch (ParserConfigurationException e) {
      // Wrapped so callers handle only IOException and SAXException.
      throw new SAXException(e);
    }
  }
}
