package ro.dalvetec.contentcompletion.xml;

/**
 * An element as the schema describes it, for content completion.
 */
public interface CIElement {

  /**
   * @return <code>true</code> if the schema declares the element empty.
   */
  boolean isEmpty();
}
