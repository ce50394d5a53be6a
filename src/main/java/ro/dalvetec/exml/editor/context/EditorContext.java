package ro.dalvetec.exml.editor.context;

/** The settings of the editor a document is open in, as the content builders see them. */
public interface EditorContext {
}
