package ro.dalvetec.exml.editor.xmleditor.pageauthor;

import ro.dalvetec.ecss.extensions.api.Extension;

/**
 * Drag and drop in the Author page (Swing).
 */
public interface AuthorDnDListener extends Extension {
}
