package ro.dalvetec.exml.editor.xmleditor;

import ro.dalvetec.exml.editor.validate.ValidationEditor;

/**
 * An editor of XML documents; transformation scenarios apply to these only.
 */
public interface XmlEditor extends ValidationEditor {
}
