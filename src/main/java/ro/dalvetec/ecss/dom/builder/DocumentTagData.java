package ro.dalvetec.ecss.dom.builder;

import ro.dalvetec.ecss.dom.DocumentModel;
import ro.dalvetec.ecss.dom.ETagDataRecord;

/**
 * Holds a document together with its tag data.
 */
public class DocumentTagData{
  
  /**
   * The document.
   */
  private final DocumentModel document;
  
  /**
   * The tag data.
   */
  private final ETagDataRecord tagData;
  
  /**
   * Constructor.
   * 
   * @param document The new document.
   * @param tagData The tag data.
   */
  public DocumentTagData(DocumentModel document, ETagDataRecord tagData){
    this.document = document;
    this.tagData = tagData;
  }

  /**
   * Get the document.
   * 
   * @return The document.
   */
  public DocumentModel getDocument() {
    return document;
  }

  /**
   * Get the tag data record.
   * 
   * @return The tag data.
   */
  public ETagDataRecord getTagData() {
    return tagData;
  }
}
