package ro.dalvetec.ecss.dom.builder;

import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.DocumentModel;
import ro.dalvetec.exml.editor.context.EditorContext;

/** Makes the content fragment of a document for the editor it is open in. */
public final class ContentFragmentFactory {
  private ContentFragmentFactory() {
  }

  public static ContentFragment create(DocumentModel document, EditorContext context) {
    // The model must be a DocumentImpl, or the cast fails.
    return new ContentFragment((DocumentImpl) document);
  }
}
