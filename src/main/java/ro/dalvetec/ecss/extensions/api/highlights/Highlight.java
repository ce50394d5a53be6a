package ro.dalvetec.ecss.extensions.api.highlights;

/** A non-persistent highlight over [startOffset, endOffset] (inclusive end). */
public interface Highlight {
  /**
   * Both offsets count, so a one-character highlight has equal start and end.
   */
  int getStartOffset();
  int getEndOffset();
  String getId();
  HighlightPainter getPainter();
  Object getAdditionalData();
}
