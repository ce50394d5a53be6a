package ro.dalvetec.exml.editor;

/**
 * Styles applied to inserted text.
 */
public interface StyleSet {
}
