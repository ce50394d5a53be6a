package ro.dalvetec.ecss.dom.builder;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.DocumentSupport.SerializationInfo;

/** Reads a document as XML; with serialization info, with its prolog and highlights, else its nodes only. */
public class SerializationReader extends Reader {
  private final StringReader xml;

  public SerializationReader(DocumentImpl doc, SerializationInfo info) {
    // The document is serialized once, here, so later edits to doc do not show in what is read.
    xml = new StringReader(DocumentSerializer.serialize(doc, info, false));
  }

  @Override
  public int read(char[] cbuf, int off, int len) throws IOException {
    // Returns -1 once the serialized text is used up.
    return xml.read(cbuf, off, len);
  }

  @Override
  public void close() {
    // After close, further reads throw IOException.
    xml.close();
  }
}
