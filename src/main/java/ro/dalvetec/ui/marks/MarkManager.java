package ro.dalvetec.ui.marks;

/**
 * Keeps the marks of the open documents.
 */
public interface MarkManager {
}
