/*
 * Declares the entry point an extension uses to read and edit a document model: lookups by offset,
 * edits of text, nodes and attributes, fragment copies and XML insertion, XPath queries, compound
 * undo and listener registration. The fragment methods fit together by type:
 * createDocumentFragment takes content out as a fragment, insertFragment puts one back at an
 * offset, and serializeFragmentToXML turns one into XML text.
 */
package ro.dalvetec.ecss.extensions.api;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import ro.dalvetec.ecss.extensions.api.content.OffsetInformation;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.schemaaware.SchemaAwareHandlerResult;
import ro.dalvetec.ecss.g.AuthorAccessController;

/**
 * Reads and changes a document: its nodes, its content and attributes, with undoable (and compound) edits,
 * XPath, fragments and listeners. Offsets are content offsets; a bad offset is refused with a BadLocationException
 * or, where the method throws it, an AuthorOperationException.
 */
public interface AuthorDocumentController extends AuthorAccessController {
  AuthorDocument getAuthorDocumentNode();
  AuthorNode getNodeAtOffset(int offset) throws BadLocationException;
  OffsetInformation getContentInformationAtOffset(int offset) throws BadLocationException;
  Position createPositionInContent(int offset) throws BadLocationException;

  void insertText(int offset, String text);
  /**
   * delete, deleteNode and insertElement report their outcome as a boolean and declare no checked
   * exception, so callers must check the result.
   */
  boolean delete(int startOffset, int endOffset);
  boolean deleteNode(AuthorNode node);
  void insertFragment(int offset, AuthorDocumentFragment fragment);
  void insertXMLFragment(String xmlFragment, int offset) throws AuthorOperationException;
  /**
   * The schema-aware insert also takes an action id and whether nodes may be split at the offset,
   * and returns a result object instead of nothing.
   */
  SchemaAwareHandlerResult insertXMLFragmentSchemaAware(String xmlFragment, int offset, int actionId,
      boolean canSplitNodes) throws AuthorOperationException;
  boolean insertElement(int offset, AuthorElement element);
  AuthorElement createElement(String name);

  void setAttribute(String name, AttrValue value, AuthorElement element);
  void removeAttribute(String name, AuthorElement element);

  AuthorDocumentFragment createDocumentFragment(int startOffset, int endOffset) throws BadLocationException;
  AuthorDocumentFragment createDocumentFragment(AuthorNode node, boolean copyContent) throws BadLocationException;
  AuthorDocumentFragment createNewDocumentFragmentInContext(String xmlFragment, int offset)
      throws AuthorOperationException;
  AuthorDocumentFragment createNewDocumentTextFragment(String text);
  String serializeFragmentToXML(AuthorDocumentFragment fragment) throws BadLocationException;

  AuthorNode[] findNodesByXPath(String xpath, boolean ignoreTexts, boolean ignoreCData, boolean ignoreComments)
      throws AuthorOperationException;
  /**
   * The long overload adds a context node, change-marker processing, an XPath version and a cache
   * flag; the short one takes none of them.
   */
  AuthorNode[] findNodesByXPath(String xpath, AuthorNode contextNode, boolean ignoreTexts, boolean ignoreCData,
      boolean ignoreComments, boolean processChangeMarkers, XPathVersion xpathVersion, boolean useCache)
      throws AuthorOperationException;
  Object[] evaluateXPath(String xpath, boolean ignoreTexts, boolean ignoreCData, boolean ignoreComments)
      throws AuthorOperationException;

  /**
   * A compound edit is opened with beginCompoundEdit and closed by either endCompoundEdit or
   * cancelCompoundEdit, so each begin needs one of the two closers.
   */
  void beginCompoundEdit();
  void endCompoundEdit();
  void cancelCompoundEdit();
  void undo();
  void redo();
  boolean canUndo();
  boolean canRedo();

  void addAuthorListener(AuthorListener listener);
  void removeAuthorListener(AuthorListener listener);

  /** The document's root as the Author view walks it. */
  ro.dalvetec.ecss.dom.AuthorDocumentRoot getDocumentRoot();

  /**
   * @return The schema of the document, or <code>null</code> when it has none.
   */
  AuthorSchemaManager getAuthorSchemaManager();

  ro.dalvetec.ecss.highlight.HighlightManager getHighlightManager();

  /**
   * Removes a persistent highlight from the document.
   */
  void removeHighlightItem(ro.dalvetec.ecss.highlight.HighlightItem item);

  /**
   * Returns the model's own dom.AuthorElement, a different type from the api AuthorElement taken
   * by the edit methods above.
   */
  ro.dalvetec.ecss.dom.AuthorElement getElementAt(int offset) throws BadLocationException;
}
