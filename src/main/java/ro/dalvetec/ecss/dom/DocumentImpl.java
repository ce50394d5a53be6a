package ro.dalvetec.ecss.dom;

import javax.swing.text.BadLocationException;

import ro.dalvetec.basic.xml.schema.ExternalDTDInfo;
import ro.dalvetec.ecss.dom.content.ContentImpl;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.xml.parser.ParserSettings;

/**
 * The document node. It owns the content; a new document holds only its own two markers (offsets 0 and 1).
 * The document type info is the prolog of the XML text as written (XML declaration and DOCTYPE), kept verbatim.
 */
public class DocumentImpl extends NodeImpl implements AuthorDocument, DocumentModel, AuthorDocumentRoot {
  /** The characters that stand for a node start and end marker in the content. */
  public static final char[] NODE_PLACEHOLDER_CHARS = {'\0', '\0'};
  private final String systemId;
  private final String documentTypeInfo;
  private final ExternalDTDInfo externalDTDInfo;
  private final ContentImpl content;
  private final DocumentSupport documentSupport = new DocumentSupport();
  private final HighlightSupport highlightSupport = new HighlightSupport(this);
  /**
   * The encoding stays UTF-8 until setEncoding is called.
   */
  private String encoding = "UTF-8";
  /**
   * This stays null until setParseOptions is called.
   */
  private ParserSettings parseOptions;

  public DocumentImpl(String systemId, String documentTypeInfo, ExternalDTDInfo externalDTDInfo) {
    this(systemId, documentTypeInfo, externalDTDInfo, new ContentImpl());
  }

  /** A new document over an empty content. */
  DocumentImpl(String systemId, String documentTypeInfo, ExternalDTDInfo externalDTDInfo, ContentImpl content) {
    super(true);
    this.content = content;
    this.systemId = systemId;
    this.documentTypeInfo = documentTypeInfo;
    this.externalDTDInfo = externalDTDInfo;
    try {
      // The content must be empty here. The markers go at 0 and 1 and the document's range is
      // exactly those two characters. A failure to insert at 0 is raised as IllegalStateException.
      content.insertChars(0, NODE_PLACEHOLDER_CHARS, 0, 2);
      setContentRange(content, 0, 1);
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public int getType() {
    return NODE_TYPE_DOCUMENT;
  }

  @Override
  public boolean isBoundary() {
    return false;
  }

  @Override
  public String getName() {
    return "#document";
  }

  @Override
  public ContentImpl getContent() {
    return content;
  }

  @Override
  public int getLength() {
    // The length counts every character, markers included, so a new document reports 2.
    return content.getLength();
  }

  @Override
  public String getSystemID() {
    return systemId;
  }

  public String getDocumentTypeInfo() {
    return documentTypeInfo;
  }

  public ExternalDTDInfo getExternalDTDInfo() {
    return externalDTDInfo;
  }

  public String getEncoding() {
    return encoding;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public DocumentSupport getDocumentSupport() {
    return documentSupport;
  }

  @Override
  public HighlightSupport getHighlightSupport() {
    return highlightSupport;
  }

  @Override
  public ParserSettings getParseOptions() {
    return parseOptions;
  }

  public void setParseOptions(ParserSettings parseOptions) {
    this.parseOptions = parseOptions;
  }

  @Override
  public void insertChars(int offset, char[] chars, int start, int len) throws BadLocationException {
    content.insertChars(offset, chars, start, len);
  }

  @Override
  public ElementImpl getRootElement() {
    // Returns the first element child, skipping comments and processing instructions before it, or
    // null when there is none.
    for (NodeImpl n : children) {
      if (n.getType() == NODE_TYPE_ELEMENT) {
        return (ElementImpl) n;
      }
    }
    return null;
  }

  /** Makes the element the root element: it replaces the current one, or is added after the other top-level nodes. */
  public void setRootElement(ElementImpl root) {
    ElementImpl old = getRootElement();
    if (old != null) {
      old.parent = null;
      // The new root takes the old one's index among the children. Only parent links change here:
      // the new root's content range and characters are set up by the caller.
      children.set(children.indexOf(old), root);
    } else {
      children.add(root);
    }
    root.parent = this;
  }

  /** Adds a top-level node at the given index among the document's children. */
  public void insertNode(int index, NodeImpl node) throws BadLocationException {
    // An index equal to the child count appends.
    if (index < 0 || index > children.size()) {
      throw new BadLocationException("Invalid child index", index);
    }
    // Only the child list changes. Callers insert the node's marker characters and set its range,
    // as insertSchemaModel does.
    children.add(index, node);
    node.parent = this;
  }
}
