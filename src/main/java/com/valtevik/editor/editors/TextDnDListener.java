package com.valtevik.editor.editors;

import ro.dalvetec.ecss.extensions.api.Extension;

/**
 * Drag and drop in the Text page (SWT).
 */
public interface TextDnDListener extends Extension {
}
