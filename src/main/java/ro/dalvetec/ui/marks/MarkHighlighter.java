package ro.dalvetec.ui.marks;

/**
 * Paints the marks of a document.
 */
public interface MarkHighlighter {
}
