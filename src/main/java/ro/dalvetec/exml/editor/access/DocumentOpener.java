package ro.dalvetec.exml.editor.access;

import java.io.IOException;
import java.net.URL;

/**
 * Opens a document in the editor of the host program.
 */
public interface DocumentOpener {

  /**
   * @param url The document to open.
   * @throws IOException When the document cannot be opened.
   */
  void open(URL url) throws IOException;
}
