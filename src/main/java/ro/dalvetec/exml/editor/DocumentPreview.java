package ro.dalvetec.exml.editor;

/**
 * A preview of the edited document.
 */
public interface DocumentPreview {
}
