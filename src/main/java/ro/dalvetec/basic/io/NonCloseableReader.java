package ro.dalvetec.basic.io;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/** A reader that ignores close(), so the same reader can be handed out several times. */
public class NonCloseableReader extends FilterReader {
  /**
   * Pass this where a callee closes its reader, as readSimple does, to keep the wrapped reader
   * open.
   */
  public NonCloseableReader(Reader in) {
    super(in);
  }

  @Override
  public void close() throws IOException {
    // Left open on purpose: the owner of the wrapped reader closes it.
  }
}
