/*
 * Validates one document with JAXP. WELLFORMED mode runs a namespace-aware SAX parse; every other
 * mode builds an XML Schema validator from the given schema URL or, when none is set, from the
 * schema hints in the document itself. One shared handler collects warnings and errors as
 * DocumentMessage entries, and failures outside parsing become a single type 3 message.
 */
package ro.dalvetec.exml.n;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import ro.dalvetec.content.ContentReader;
import ro.dalvetec.document.DocumentMessage;

/**
 * Checks well-formedness with a SAX parser and validity with the JDK's XML Schema validation,
 * against a given schema or the one the document names in xsi:schemaLocation.
 */
class SchemaValidator implements Validator {

  private final URL schemaUrl;

  SchemaValidator(URL schemaUrl) {
    this.schemaUrl = schemaUrl;
  }

  @Override
  public ValidationResult validate(final String systemId, ContentReader content, int validationMode, int level) {
    final List<DocumentMessage> messages = new ArrayList<DocumentMessage>();
    ErrorHandler handler = new DefaultHandler() {
      @Override
      public void warning(SAXParseException e) {
        messages.add(message(1, e, systemId));
      }

      @Override
      public void error(SAXParseException e) {
        messages.add(message(2, e, systemId));
      }

      // A fatal error is recorded as type 2 and rethrown so parsing stops; the SAXParseException
      // catch below then discards it because it is already in the list.
      @Override
      public void fatalError(SAXParseException e) throws SAXException {
        messages.add(message(2, e, systemId));
        throw e;
      }
    };
    try {
      // Given content is read directly; otherwise the parser opens systemId. The system id is set
      // either way so that relative references resolve against the document.
      InputSource source = content == null ? new InputSource(systemId) : new InputSource(content);
      source.setSystemId(systemId);
      if (content != null) {
        // Rewinding makes the parse start at the beginning even if the reader was read before.
        content.rewind();
      }
      if (validationMode == WELLFORMED) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        spf.newSAXParser().parse(source, (DefaultHandler) handler);
      } else {
        SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        sf.setErrorHandler(handler);
        Schema schema = schemaUrl == null ? sf.newSchema() : sf.newSchema(schemaUrl);
        javax.xml.validation.Validator v = schema.newValidator();
        v.setErrorHandler(handler);
        v.validate(new SAXSource(source));
      }
    } catch (SAXParseException e) {
      // already reported through the handler
    } catch (SAXException | IOException | javax.xml.parsers.ParserConfigurationException e) {
      messages.add(new DocumentMessage(3, e.getClass().getName() + " " + e.getMessage()));
    }
    // The pending errors are always returned empty.
    return new ValidationResult(messages, new ArrayList<Object>());
  }

  private static DocumentMessage message(int type, SAXParseException e, String systemId) {
    // A message raised in an included resource keeps that resource's system id, otherwise the
    // document's is used; start and end are both set to the reported line and column.
    String sysId = e.getSystemId() != null ? e.getSystemId() : systemId;
    return new DocumentMessage(type, e.getMessage(), sysId, e.getLineNumber(), e.getColumnNumber(),
        e.getLineNumber(), e.getColumnNumber(), null, false);
  }

  @Override
  public boolean isDisabled() {
    return false;
  }
}
