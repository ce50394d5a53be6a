package ro.dalvetec.exml;

/**
 * The window area (tab) that holds an editor.
 */
public interface EditorContainer {
}
