package ro.dalvetec.exml.editor;

/**
 * A position in a document that survives editing.
 */
public interface Anchor {
}
