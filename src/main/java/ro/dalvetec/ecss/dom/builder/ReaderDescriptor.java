/*
 * Presents an already opened reader and its location as a descriptor whose content is always
 * reported as XML.
 */
package ro.dalvetec.ecss.dom.builder;

import java.net.URL;

import ro.dalvetec.basic.io.NonCloseableReader;
import ro.dalvetec.document.Descriptor;

/**
 * A descriptor implementation.
 */
public class ReaderDescriptor implements Descriptor{
  
  private final NonCloseableReader reader;
  private final URL url;

  public ReaderDescriptor(NonCloseableReader reader, URL url) {
    this.reader = reader;
    this.url = url;
  }
  
  @Override
  public URL getEditorLocation() {
    return url;
  }

  @Override
  public String getContentType() {
    // Fixed value, whatever the location points to.
    return "text/xml";
  }

  @Override
  public NonCloseableReader createReader() {
    // Each call returns the same reader instance given to the constructor, not a new one.
    return reader;
  }
}
