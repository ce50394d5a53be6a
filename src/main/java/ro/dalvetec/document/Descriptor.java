package ro.dalvetec.document;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

/** Describes an opened document: where it is, its content type and how to read it. */
public interface Descriptor {
  URL getEditorLocation();

  String getContentType();

  Reader createReader() throws IOException;
}
