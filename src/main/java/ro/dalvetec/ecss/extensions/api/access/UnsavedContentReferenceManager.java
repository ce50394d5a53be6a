package ro.dalvetec.ecss.extensions.api.access;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** Keeps the referenced documents changed in the editor and not yet saved. */
public interface UnsavedContentReferenceManager {
  List<URL> getUnsavedReferencesList();
  /**
   * The caller owns the returned stream and must close it.
   */
  InputStream getUnsavedReferenceInputStream(URL url) throws IOException;
  void markReferenceAsSaved(URL url);
}
