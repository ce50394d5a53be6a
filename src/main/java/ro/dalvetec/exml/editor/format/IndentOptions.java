package ro.dalvetec.exml.editor.format;

/**
 * How an editor indents a document when it is serialized.
 */
public class IndentOptions implements ro.dalvetec.exml.editor.context.EditorContext {
}
