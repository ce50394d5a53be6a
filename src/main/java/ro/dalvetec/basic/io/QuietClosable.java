package ro.dalvetec.basic.io;

import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a stream so that an error while closing it is ignored.
 */
public class QuietClosable {

  private QuietClosable() {
  }

  /**
   * @param stream A stream.
   * @return A stream that reads the same data and ignores close errors.
   */
  @SuppressWarnings("unchecked")
  public static <T extends Closeable> T from(T stream) {
    // Only an InputStream is wrapped; any other Closeable is returned as it is, so its close
    // errors still surface.
    if (stream instanceof InputStream) {
      // Reads pass straight to the given stream, and closing the wrapper closes that stream too.
      return (T) new FilterInputStream((InputStream) stream) {
        @Override
        public void close() {
          try {
            super.close();
          } catch (IOException e) {
            // Ignored on purpose.
          }
        }
      };
    }
    return stream;
  }
}
