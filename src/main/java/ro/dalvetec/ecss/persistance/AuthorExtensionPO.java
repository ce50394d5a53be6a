/*
 * Stores, as plain strings, the names of five extension classes set for a document type. Each
 * getter returns exactly what its setter stored, and every name is null until it is set. Nothing
 * here loads or checks the names, so an invalid name is accepted as given.
 */
package ro.dalvetec.ecss.persistance;

/**
 * The Author extension classes configured for a document type (the Extensions tab).
 */
public class AuthorExtensionPO {

  private String referencesResolverClassName;
  private String tableSpanSupportClassName;
  private String tableColWidthSupportClassName;
  private String authorExtensionStateListenerClassName;
  private String uniqueAttributesRecognizerClassName;

  public String getReferencesResolverClassName() {
    return referencesResolverClassName;
  }

  public void setReferencesResolverClassName(String className) {
    this.referencesResolverClassName = className;
  }

  public String getTableSpanSupportClassName() {
    return tableSpanSupportClassName;
  }

  public void setTableSpanSupportClassName(String className) {
    this.tableSpanSupportClassName = className;
  }

  public String getTableColWidthSupportClassName() {
    return tableColWidthSupportClassName;
  }

  public void setTableColWidthSupportClassName(String className) {
    this.tableColWidthSupportClassName = className;
  }

  public String getAuthorExtensionStateListenerClassName() {
    return authorExtensionStateListenerClassName;
  }

  public void setAuthorExtensionStateListenerClassName(String className) {
    this.authorExtensionStateListenerClassName = className;
  }

  public String getUniqueAttributesRecognizerClassName() {
    return uniqueAttributesRecognizerClassName;
  }

  public void setUniqueAttributesRecognizerClassName(String className) {
    this.uniqueAttributesRecognizerClassName = className;
  }
}
