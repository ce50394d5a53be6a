/*
 * Declares the callbacks for persistent highlights changing as a whole, or for one highlight being
 * updated, removed or added.
 */
package ro.dalvetec.ecss.extensions.api.highlights;

/** Receives the changes of the persistent highlights. */
public interface AuthorPersistentHighlightsListener {
  void highlightsChanged();
  void highlightUpdated(AuthorPersistentHighlight changedHighlight);
  void highlightRemoved(AuthorPersistentHighlight removedHighlight);
  void highlightAdded(AuthorPersistentHighlight addedHighlight);
}
