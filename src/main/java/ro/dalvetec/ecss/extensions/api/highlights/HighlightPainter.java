package ro.dalvetec.ecss.extensions.api.highlights;

/** Paints a highlight. */
public interface HighlightPainter {
}
