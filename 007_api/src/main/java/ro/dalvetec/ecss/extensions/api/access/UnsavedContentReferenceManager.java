package ro.dalvetec.ecss.extensions.api.access;

import java.net.URL;
import java.util.List;

/** Keeps the referenced documents changed in the editor and not yet saved. */
public interface UnsavedContentReferenceManager {
  List<URL> getUnsavedReferencesList();
  void markReferenceAsSaved(URL url);
}
