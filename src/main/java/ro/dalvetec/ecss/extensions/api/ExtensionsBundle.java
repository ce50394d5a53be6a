/*
 * Lets a framework hand the editor its extensions: each factory method returns null unless a
 * subclass overrides it, and getDocumentTypeID is the only method a subclass must write. The
 * bundle is itself an Extension, so ExtensionLoader can create it by class name.
 */
package ro.dalvetec.ecss.extensions.api;

import java.net.URL;

import ro.dalvetec.ecss.extensions.api.link.ElementLocatorProvider;

/** The extensions of a framework, each created on request; a bundle that has no extension of a kind gives null. */
public abstract class ExtensionsBundle implements Extension {
  public AuthorReferenceResolver createAuthorReferenceResolver() { return null; }
  public StylesFilter createAuthorStylesFilter() { return null; }
  public AuthorTableCellSpanProvider createAuthorTableCellSpanProvider() { return null; }
  public AuthorTableColumnWidthProvider createAuthorTableColumnWidthProvider() { return null; }
  public AuthorExtensionStateListener createAuthorExtensionStateListener() { return null; }
  public ElementLocatorProvider createElementLocatorProvider() { return null; }
  public UniqueAttributesRecognizer getUniqueAttributesIdentifier() { return null; }
  /**
   * The flag says whether the caller is the Eclipse plugin; the default ignores it.
   */
  public AttributesValueEditor createAttributesValueEditor(boolean forEclipsePlugin) { return null; }
  public ro.dalvetec.contentcompletion.xml.SchemaManagerFilter createSchemaManagerFilter() { return null; }
  /**
   * Drag-and-drop listeners come per toolkit: one for AWT and two for SWT, one for the Author page
   * and one for text.
   */
  public ro.dalvetec.exml.editor.xmleditor.pageauthor.AuthorDnDListener createAuthorAWTDndListener() { return null; }
  public com.valtevik.editor.editors.author.AuthorDnDListener createAuthorSWTDndListener() { return null; }
  public com.valtevik.editor.editors.TextDnDListener createTextSWTDndListener() { return null; }
  public abstract String getDocumentTypeID();
  public URL resolveCustomHref(String href) { return null; }
}
