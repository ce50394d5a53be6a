package ro.dalvetec.exml.editor;

/**
 * An extension added to an editor by a plugin.
 */
public interface EditorExtension {
}
