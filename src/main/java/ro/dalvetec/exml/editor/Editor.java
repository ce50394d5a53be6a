package ro.dalvetec.exml.editor;

import ro.dalvetec.document.Descriptor;

/**
 * An open editor: a document shown in pages.
 */
public interface Editor extends Descriptor {

  /**
   * Returns the page the editor shows now; EditorManager.pageChanged reads it to build the page
   * event.
   */
  EditorPage getCurrentPage();
}
