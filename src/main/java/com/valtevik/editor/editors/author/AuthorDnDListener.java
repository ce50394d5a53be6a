package com.valtevik.editor.editors.author;

import ro.dalvetec.ecss.extensions.api.Extension;

/**
 * Drag and drop in the Author page (SWT).
 */
public interface AuthorDnDListener extends Extension {
}
