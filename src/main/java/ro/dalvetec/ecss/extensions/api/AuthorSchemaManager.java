package ro.dalvetec.ecss.extensions.api;

/** Answers schema questions about the document. */
public interface AuthorSchemaManager {

  /**
   * @return What the schema allows at the offset (the context of an element inserted there).
   */
  Object createWhatElementsCanGoHereContext(int offset) throws javax.swing.text.BadLocationException;

  /**
   * @return The schema's description of the element of the context, or <code>null</code>.
   */
  ro.dalvetec.contentcompletion.xml.CIElement getElementDescription(Object context);
}
