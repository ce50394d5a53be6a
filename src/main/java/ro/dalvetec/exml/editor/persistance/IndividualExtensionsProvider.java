package ro.dalvetec.exml.editor.persistance;

/**
 * A document type's class path and the extension classes configured on it one by one.
 */
public interface IndividualExtensionsProvider {

  /**
   * The type's class path entries. Each getter below gives one configured extension class name.
   */
  String[] getClasspath();

  String getCSSStylesFilterExtension();

  String getAuthorSwingDndExtension();

  String getAuthorSWTDndExtension();

  String getTextSWTDndExtension();

  String getElementLocatorExtenssion();

  String getSchemaManagerFilterExtenssion();

  String getAttributesValueEditorClassName();
}
