package ro.dalvetec.content;

import java.io.IOException;
import java.io.Reader;

/**
 * A reader over a document's content that can be read again from the start.
 */
public abstract class ContentReader extends Reader {

  /**
   * Goes back to the start of the content.
   * @throws IOException When the content cannot be read again.
   */
  public abstract void rewind() throws IOException;
}
