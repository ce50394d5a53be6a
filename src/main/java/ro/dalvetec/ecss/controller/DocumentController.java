/*
 * Carries out every content and attribute edit of one Author document as a reversible Step, and
 * tells the AuthorListeners before and after each one. Content edits are PieceSteps that move a
 * ContentPiece into or out of the document and take the highlights inside it along. Attribute
 * edits are lambdas that swap the old value and the new one. Steps made between beginCompoundEdit
 * and its matching endCompoundEdit form one undo group; undo toggles a group's steps last to
 * first, redo first to last. applyUnrecorded replays remote changes without recording them and
 * shifts the recorded pieces to match. XPath queries run over a DOM copy rebuilt from the nodes on
 * each call.
 */
package ro.dalvetec.ecss.controller;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.sf.saxon.xpath.XPathFactoryImpl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ro.dalvetec.ecss.changetracking.ChangeHighlight;
import ro.dalvetec.ecss.component.SerializationContext;
import ro.dalvetec.ecss.dom.AuthorEtagManager;
import ro.dalvetec.ecss.dom.AuthorNodeUtil;
import ro.dalvetec.ecss.dom.CommentImpl;
import ro.dalvetec.ecss.dom.ContentPiece;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.ElementImpl;
import ro.dalvetec.ecss.dom.FragmentSerializationUtil;
import ro.dalvetec.ecss.dom.NodeCopier;
import ro.dalvetec.ecss.dom.NodeImpl;
import ro.dalvetec.ecss.dom.PersistentHighlighterImpl;
import ro.dalvetec.ecss.dom.ReferenceNodeImpl;
import ro.dalvetec.ecss.dom.content.ContentImpl;
import ro.dalvetec.ecss.edit.FragmentExtractor;
import ro.dalvetec.ecss.extensions.api.AttributeChangedEvent;
import ro.dalvetec.ecss.extensions.api.AuthorListener;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.DocumentContentDeletedEvent;
import ro.dalvetec.ecss.extensions.api.DocumentContentInsertedEvent;
import ro.dalvetec.ecss.extensions.api.InternalAuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.XPathVersion;
import ro.dalvetec.ecss.extensions.api.content.OffsetInformation;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorReferenceNode;
import ro.dalvetec.ecss.extensions.api.schemaaware.SchemaAwareHandlerResult;
import ro.dalvetec.ecss.extensions.api.schemaaware.SchemaAwareHandlerResultsImpl;

import com.valtevik.webapp.ce.model.context.NativeUndoManager;

/**
 * The controller of one document: every change of its nodes, content and attributes goes through here, is told to
 * the listeners and is recorded for undo and redo (grouped in compound edits). Ranges are inclusive.
 */
public class DocumentController implements InternalAuthorDocumentController, NativeUndoManager {
  /** One recorded change; undoing and redoing it are the same toggle. */
  private interface Step {
    /**
     * Each call must flip the document between the state before the step and the state after it,
     * so one method serves both undo and redo. A BadLocationException means the document no longer
     * matches the step.
     */
    void toggle() throws BadLocationException;
  }

  /**
   * Both the root of the node tree and the holder of the content that every offset here refers to.
   */
  private final DocumentImpl doc;
  /**
   * Copy-on-write lists let a listener add or remove listeners while it is being notified.
   */
  private final List<AuthorListener> listeners = new CopyOnWriteArrayList<>();
  private final List<UndoableEditListener> undoableEditListeners = new CopyOnWriteArrayList<>();
  /**
   * Each entry is one group of steps that are toggled together; the head is the most recent group.
   */
  private final Deque<List<Step>> undoStack = new ArrayDeque<>();
  private final Deque<List<Step>> redoStack = new ArrayDeque<>();
  private final AuthorEtagManager etagManager = new AuthorEtagManager(true);
  /**
   * The group being filled by an open compound edit; it is null whenever compoundDepth is zero.
   */
  private List<Step> compound;
  /**
   * Counts nested beginCompoundEdit calls, and applyUnrecorded raises it too; only the outermost
   * begin and end act.
   */
  private int compoundDepth;
  private boolean unrecorded;
  private boolean readOnly;
  private ro.dalvetec.ecss.extensions.api.AuthorSchemaManager schemaManager;
  private ro.dalvetec.ecss.highlight.HighlightManager highlightManager;

  public DocumentController(DocumentImpl doc) {
    this.doc = doc;
  }

  @Override
  public AuthorDocument getAuthorDocumentNode() {
    return doc;
  }

  @Override
  public ro.dalvetec.ecss.dom.AuthorDocumentRoot getDocumentRoot() {
    return doc;
  }

  @Override
  public ro.dalvetec.ecss.extensions.api.AuthorSchemaManager getAuthorSchemaManager() {
    return schemaManager;
  }

  /**
   * @param schemaManager The schema of the document, <code>null</code> for none.
   */
  public void setAuthorSchemaManager(ro.dalvetec.ecss.extensions.api.AuthorSchemaManager schemaManager) {
    this.schemaManager = schemaManager;
  }

  @Override
  public synchronized ro.dalvetec.ecss.highlight.HighlightManager getHighlightManager() {
    // Built lazily on the first call over the persistent highlighter; synchronized so that only
    // one instance is ever created.
    if (highlightManager == null) {
      highlightManager = new ro.dalvetec.ecss.highlight.HighlightManager(getPersistentHighlighter());
    }
    return highlightManager;
  }

  @Override
  public void removeHighlightItem(ro.dalvetec.ecss.highlight.HighlightItem item) {
    getPersistentHighlighter().removeHighlight(item.getHighlight());
  }

  /** The innermost element (or reference, or the document) that holds the offset. */
  public ro.dalvetec.ecss.dom.AuthorElement getElementAt(int offset) throws BadLocationException {
    return AuthorNodeUtil.getNodeAt(doc, offset);
  }

  public PersistentHighlighterImpl getPersistentHighlighter() {
    return doc.getHighlightSupport().getHighlighter();
  }

  @Override
  public AuthorNode getNodeAtOffset(int offset) throws BadLocationException {
    return ContentPiece.getNodeAt(doc, offset);
  }

  @Override
  public OffsetInformation getContentInformationAtOffset(int offset) throws BadLocationException {
    NodeImpl node = ContentPiece.getNodeAt(doc, offset);
    // The marker is the deepest node whose start or end offset equals this offset, or null when
    // the offset lies between markers.
    NodeImpl marker = markerAt(doc, offset);
    // For example, an element spanning 10..25 gives ON_START_MARKER at offset 10 and ON_END_MARKER
    // at offset 25.
    int type = marker == null ? OffsetInformation.IN_CONTENT
        : marker.getStartOffset() == offset ? OffsetInformation.ON_START_MARKER : OffsetInformation.ON_END_MARKER;
    return new OffsetInformation(type, node, marker);
  }

  private static NodeImpl markerAt(NodeImpl parent, int offset) {
    // The parent is tested before its children, so a marker of the parent wins over the content of
    // any child.
    if (parent.getStartOffset() == offset || parent.getEndOffset() == offset) {
      return parent;
    }
    for (Object child : parent.getContentNodes()) {
      NodeImpl c = (NodeImpl) child;
      // Both ends are inclusive, so the search goes down into a child whose own marker sits at
      // this offset.
      if (c.getStartOffset() <= offset && offset <= c.getEndOffset()) {
        return markerAt(c, offset);
      }
    }
    return null;
  }

  @Override
  public Position createPositionInContent(int offset) throws BadLocationException {
    // The content length itself is allowed, which gives a position just after the last character.
    if (offset < 0 || offset > doc.getLength()) {
      throw new BadLocationException("Offset outside the content: " + offset, offset);
    }
    return doc.getContent().createPosition(offset);
  }

  // ---- edits

  @Override
  public void insertText(int offset, String text) {
    try {
      NodeImpl node = ContentPiece.getNodeAt(doc, offset);
      // Offset 0 is the document's start marker, and text cannot go inside a reference node, so
      // both cases are rejected.
      if (offset == 0 || node instanceof ReferenceNodeImpl) {
        throw new BadLocationException("Text cannot go at offset " + offset, offset);
      }
      ContentImpl content = new ContentImpl();
      content.insertString(0, text);
      // The text becomes a PieceStep that is not yet in the document; apply puts it in and records
      // it.
      apply(new PieceStep(new ContentPiece(node, offset, content, new ArrayList<>()), false));
    } catch (BadLocationException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  @Override
  public void insertFragment(int offset, AuthorDocumentFragment fragment) {
    try {
      ContentImpl content = new ContentImpl();
      content.insertString(0, fragment.getContent().getString(0, fragment.getContent().getLength()));
      List<NodeImpl> nodes = new ArrayList<>();
      for (AuthorNode node : fragment.getContentNodes()) {
        // Each node of the fragment is copied into the new content without any shift, because the
        // fragment's content starts at 0.
        nodes.add(NodeCopier.copySubtree((NodeImpl) node, content, 0));
      }
      if (offset == 0) {
        throw new BadLocationException("Nothing goes before the document", offset);
      }
      apply(new PieceStep(new ContentPiece(ContentPiece.getNodeAt(doc, offset), offset, content, nodes), false));
    } catch (BadLocationException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  @Override
  public boolean insertElement(int offset, AuthorElement element) {
    try {
      ContentImpl content = new ContentImpl();
      content.insertString(0, new String(DocumentImpl.NODE_PLACEHOLDER_CHARS));
      ((NodeImpl) element).setContentRange(content, 0, 1);
      NodeImpl parent = ContentPiece.getNodeAt(doc, offset);
      // This check comes after getNodeAt, so an offset that getNodeAt rejects makes the method
      // return false through the catch block.
      if (offset == 0) {
        return false;
      }
      apply(new PieceStep(new ContentPiece(parent, offset, content, new ArrayList<>(List.of((NodeImpl) element))), false));
      return true;
    } catch (BadLocationException e) {
      return false;
    }
  }

  @Override
  public boolean delete(int startOffset, int endOffset) {
    // Offset 0 and the document's end offset are the document's own markers, so deleting them is
    // refused, and so is a reversed range.
    if (startOffset < 1 || endOffset >= doc.getEndOffset() || startOffset > endOffset) {
      return false;
    }
    List<int[]> runs = new ArrayList<>();
    List<NodeImpl> parents = new ArrayList<>();
    // The range is split into runs, each removed from its own parent; runs and parents are
    // parallel lists.
    ContentPiece.collectRuns(doc, startOffset, endOffset, runs, parents);
    beginCompoundEdit();
    try {
      // Runs are removed from last to first, so that removing one never shifts the offsets of the
      // runs still to be removed.
      for (int i = runs.size() - 1; i >= 0; i--) {
        ContentPiece piece = new ContentPiece(parents.get(i), runs.get(i)[0], null, null);
        // The inclusive end gives the length: a run from 5 to 9 removes 5 characters.
        apply(new PieceStep(piece, true, runs.get(i)[1]));
      }
      return true;
    } catch (BadLocationException e) {
      return false;
    } finally {
      // The compound edit is closed even when a step fails, so compoundDepth stays balanced.
      endCompoundEdit();
    }
  }

  @Override
  public boolean deleteNode(AuthorNode node) {
    // A node without a parent, such as the document, is never deleted.
    return node.getParent() != null && delete(node.getStartOffset(), node.getEndOffset());
  }

  @Override
  public void insertXMLFragment(String xmlFragment, int offset) throws AuthorOperationException {
    AuthorDocumentFragment fragment = createNewDocumentFragmentInContext(xmlFragment, offset);
    try {
      // A null fragment from the parser inserts nothing; a failed insert becomes an
      // AuthorOperationException.
      if (fragment != null) {
        insertFragment(offset, fragment);
      }
    } catch (IllegalArgumentException e) {
      throw new AuthorOperationException(e.getMessage(), e);
    }
  }

  /** Inserts the fragment where asked (no schema is consulted) and reports that offset as the insert offset. */
  @Override
  public SchemaAwareHandlerResult insertXMLFragmentSchemaAware(String xmlFragment, int offset, int actionId,
      boolean canSplitNodes) throws AuthorOperationException {
    insertXMLFragment(xmlFragment, offset);
    SchemaAwareHandlerResultsImpl result =
        new SchemaAwareHandlerResultsImpl(SchemaAwareHandlerResult.TYPE_HANDLE_INSERT_FRAGMENT_OPERATION);
    result.addResult(SchemaAwareHandlerResult.RESULT_ID_HANDLE_INSERT_FRAGMENT_OFFSET, Integer.valueOf(offset));
    return result;
  }

  @Override
  public AuthorElement createElement(String name) {
    // The local name is whatever follows the first colon: "x:para" gives "para", and "para" stays
    // "para" because indexOf returns -1.
    return new ElementImpl(name, name.substring(name.indexOf(':') + 1));
  }

  @Override
  public AuthorReferenceNode createContentReferenceNode(String displayName, String baseURL) {
    ReferenceNodeImpl ref = new ReferenceNodeImpl("#reference", false);
    ref.setDisplayName(displayName);
    if (baseURL != null) {
      // xml:base is set only when a base URL is given.
      ref.setAttributeInternal("xml:base", new AttrValue(baseURL));
    }
    return ref;
  }

  @Override
  public AuthorReferenceNode createErrorNode() {
    return new ReferenceNodeImpl("#error", true);
  }

  @Override
  public void setAttribute(String name, AttrValue value, AuthorElement element) {
    // The old value is captured once, outside the step, so every later toggle can tell which of
    // the two values is currently set.
    AttrValue old = element.getAttribute(name);
    apply(() -> {
      AttrValue current = element.getAttribute(name);
      AttributeChangedEvent e = new AttributeChangedEvent(element, name, current);
      listeners.forEach(l -> l.beforeAttributeChange(e));
      // The value is swapped by identity: while the old value is set the new one goes in,
      // otherwise the old one comes back.
      element.setAttribute(name, element.getAttribute(name) == old ? value : old);
      listeners.forEach(l -> l.attributeChanged(e));
    });
  }

  @Override
  public void removeAttribute(String name, AuthorElement element) {
    // Nothing is recorded when the attribute is absent; otherwise the removal goes through
    // setAttribute with a null value, so it is undone like any other attribute change.
    if (element.getAttribute(name) != null) {
      setAttribute(name, null, element);
    }
  }

  /**
   * Pseudo-class changes go straight to the element, with no step, no undo entry and no listener
   * event.
   */
  @Override
  public void setPseudoClass(String pseudoClass, AuthorElement element) {
    ((ElementImpl) element).setPseudoClass(pseudoClass, true);
  }

  @Override
  public void removePseudoClass(String pseudoClass, AuthorElement element) {
    ((ElementImpl) element).setPseudoClass(pseudoClass, false);
  }

  // ---- fragments

  @Override
  public AuthorDocumentFragment createDocumentFragment(int startOffset, int endOffset) throws BadLocationException {
    return FragmentExtractor.createFragment(doc, startOffset, endOffset, true, false, false);
  }

  @Override
  public AuthorDocumentFragment createDocumentFragment(AuthorNode node, boolean copyContent) throws BadLocationException {
    if (copyContent) {
      // With its content copied, the fragment covers the node from its start marker to its end
      // marker.
      return createDocumentFragment(node.getStartOffset(), node.getEndOffset());
    }
    ContentImpl content = new ContentImpl();
    content.insertString(0, new String(DocumentImpl.NODE_PLACEHOLDER_CHARS));
    NodeImpl copy = NodeCopier.copyNode((NodeImpl) node, new ContentImpl(), false);
    // The copy without content is moved so it starts at 0, the single placeholder character; the
    // fragment therefore spans 0..1.
    NodeImpl alone = NodeCopier.copySubtree(copy, content, -copy.getStartOffset());
    return new AuthorDocumentFragment(content, new ArrayList<>(List.of(alone)), 0, 1);
  }

  @Override
  public AuthorDocumentFragment createNewDocumentFragmentInContext(String xmlFragment, int offset)
      throws AuthorOperationException {
    try {
      // The fragment is parsed in the context of the node found at the offset.
      return FragmentSerializationUtil.createFragment(xmlFragment, ContentPiece.getNodeAt(doc, offset));
    } catch (IOException | SAXException | BadLocationException e) {
      throw new AuthorOperationException(e.getMessage(), e);
    }
  }

  @Override
  public AuthorDocumentFragment createNewDocumentTextFragment(String text) {
    ContentImpl content = new ContentImpl();
    try {
      content.insertString(0, text);
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
    // Plain text carries no nodes, and the fragment's range is 0..0.
    return new AuthorDocumentFragment(content, new ArrayList<>(0), 0, 0);
  }

  @Override
  public String serializeFragmentToXML(AuthorDocumentFragment fragment) throws BadLocationException {
    // The fragment is serialized with this document's system ID, type info and encoding; no schema
    // association is set.
    return FragmentSerializationUtil.serializeContent(fragment, new SerializationContext(doc));
  }

  // ---- XPath over a DOM view of the nodes

  @Override
  public AuthorNode[] findNodesByXPath(String xpath, boolean ignoreTexts, boolean ignoreCData, boolean ignoreComments)
      throws AuthorOperationException {
    return findNodesByXPath(xpath, null, ignoreTexts, ignoreCData, ignoreComments, false, XPathVersion.XPATH_1_0, false);
  }

  /** The nodes the expression selects (XPath 1.0 by the JDK, later versions by Saxon); text nodes are not model nodes. */
  @Override
  public AuthorNode[] findNodesByXPath(String xpath, AuthorNode contextNode, boolean ignoreTexts, boolean ignoreCData,
      boolean ignoreComments, boolean processChangeMarkers, XPathVersion xpathVersion, boolean useCache)
      throws AuthorOperationException {
    // An identity map, so that nodes which compare equal but are distinct still get their own DOM
    // node.
    Map<AuthorNode, Node> toDom = new IdentityHashMap<>();
    Document dom = domView(toDom);
    try {
      // A null context node evaluates the expression from the DOM document itself.
      NodeList list = (NodeList) xpath(dom, xpathVersion).evaluate(xpath, contextNode == null ? dom : toDom.get(contextNode),
          XPathConstants.NODESET);
      List<AuthorNode> result = new ArrayList<>();
      for (int i = 0; i < list.getLength(); i++) {
        // Only DOM nodes built from model nodes carry the "node" user data; text nodes have none
        // and are dropped here.
        AuthorNode n = (AuthorNode) list.item(i).getUserData("node");
        if (n != null && !(ignoreCData && n.getType() == AuthorNode.NODE_TYPE_CDATA)
            && !(ignoreComments && n.getType() == AuthorNode.NODE_TYPE_COMMENT)) {
          result.add(n);
        }
      }
      return result.toArray(new AuthorNode[0]);
    } catch (XPathExpressionException e) {
      throw new AuthorOperationException("XPath error: " + e.getMessage(), e);
    }
  }

  /** The nodes the expression selects, or its one value (string) when it selects no nodes. */
  @Override
  public Object[] evaluateXPath(String xpath, boolean ignoreTexts, boolean ignoreCData, boolean ignoreComments)
      throws AuthorOperationException {
    try {
      // Expressions whose result is not a node set make this call fail, so they are evaluated
      // again as a string below; for example count(//p) returns its count as one string.
      return findNodesByXPath(xpath, ignoreTexts, ignoreCData, ignoreComments);
    } catch (AuthorOperationException e) {
      try {
        return new Object[] {xpath(domView(new IdentityHashMap<>()), XPathVersion.XPATH_1_0).evaluate(xpath, domView(new IdentityHashMap<>()))};
      } catch (XPathExpressionException e2) {
        throw new AuthorOperationException("XPath error: " + e2.getMessage(), e2);
      }
    }
  }

  private XPath xpath(Document dom, XPathVersion version) {
    Map<String, String> prefixes = new HashMap<>();
    collectPrefixes(dom.getDocumentElement(), prefixes);
    // XPath 1.0 uses the JDK's default factory, and every other version uses Saxon.
    XPath xp = (version == XPathVersion.XPATH_1_0 ? XPathFactory.newInstance() : new XPathFactoryImpl()).newXPath();
    xp.setNamespaceContext(new NamespaceContext() {
      @Override
      public String getNamespaceURI(String prefix) {
        // A prefix that no element uses resolves to no namespace.
        return prefixes.getOrDefault(prefix, XMLConstants.NULL_NS_URI);
      }

      @Override
      public String getPrefix(String uri) {
        return null;
      }

      @Override
      public Iterator<String> getPrefixes(String uri) {
        return Collections.emptyIterator();
      }
    });
    return xp;
  }

  private static void collectPrefixes(Element el, Map<String, String> prefixes) {
    if (el == null) {
      return;
    }
    if (el.getPrefix() != null) {
      // The first binding met in document order wins when a prefix is bound to more than one URI.
      prefixes.putIfAbsent(el.getPrefix(), el.getNamespaceURI());
    }
    for (Node c = el.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof Element) {
        collectPrefixes((Element) c, prefixes);
      }
    }
  }

  private Document domView(Map<AuthorNode, Node> toDom) throws AuthorOperationException {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      Document dom = f.newDocumentBuilder().newDocument();
      // The DOM document maps back to the model document, so "/" selects the document itself.
      dom.setUserData("node", doc, null);
      toDom.put(doc, dom);
      addDomChildren(dom, dom, doc, toDom);
      return dom;
    } catch (ParserConfigurationException | BadLocationException e) {
      throw new AuthorOperationException("Cannot build the XPath view: " + e.getMessage(), e);
    }
  }

  private void addDomChildren(Document dom, Node domParent, NodeImpl parent, Map<AuthorNode, Node> toDom)
      throws BadLocationException {
    // The position just after the parent's start marker; o moves past each child's end marker as
    // the loop goes on.
    int o = parent.getStartOffset() + 1;
    for (Object c : parent.getContentNodes()) {
      NodeImpl child = (NodeImpl) c;
      // A gap before a child is text: with the parent starting at 10 and the child at 14,
      // characters 11..13 become a text node. Text directly under the document is left out.
      if (child.getStartOffset() > o && parent != doc) {
        domParent.appendChild(dom.createTextNode(doc.getContent().getString(o, child.getStartOffset() - o)));
      }
      Node d;
      switch (child.getType()) {
        case AuthorNode.NODE_TYPE_ELEMENT:
          ElementImpl el = (ElementImpl) child;
          // Elements are namespace-aware so that prefixed steps in the expression can match them.
          Element e = dom.createElementNS(el.getNamespace(), el.getName());
          for (int i = 0; i < el.getAttributesCount(); i++) {
            String name = el.getAttributeAtIndex(i);
            // xmlns and xml: attributes get their reserved namespace URIs, and unprefixed
            // attributes get no namespace.
            String ns = name.equals("xmlns") || name.startsWith("xmlns:") ? XMLConstants.XMLNS_ATTRIBUTE_NS_URI
                : name.startsWith("xml:") ? XMLConstants.XML_NS_URI : null;
            if (ns == null && name.contains(":")) {
              // The new element is not attached to the tree yet, so a prefix declared on an
              // ancestor has to be looked up through domParent.
              ns = e.lookupNamespaceURI(name.substring(0, name.indexOf(':')));
              if (ns == null) {
                ns = domParent.lookupNamespaceURI(name.substring(0, name.indexOf(':')));
              }
            }
            e.setAttributeNS(ns, name, el.getAttribute(name).getValue());
          }
          addDomChildren(dom, e, el, toDom);
          d = e;
          break;
        case AuthorNode.NODE_TYPE_REFERENCE:
          // A reference node is flattened: its children go straight into the current DOM parent,
          // and it has no DOM node of its own.
          addDomChildren(dom, domParent, child, toDom);
          d = null;
          break;
        case AuthorNode.NODE_TYPE_COMMENT:
          d = dom.createComment(((CommentImpl) child).getCommentText());
          break;
        case AuthorNode.NODE_TYPE_CDATA:
          d = dom.createCDATASection(((CommentImpl) child).getCommentText());
          break;
        default:
          String text = ((CommentImpl) child).getCommentText();
          int sp = text.indexOf(' ');
          // Any other type becomes a processing instruction, split at the first space into target
          // and data: "a b c" gives target "a" and data "b c".
          d = dom.createProcessingInstruction(sp < 0 ? text : text.substring(0, sp), sp < 0 ? "" : text.substring(sp + 1));
      }
      if (d != null) {
        d.setUserData("node", child, null);
        toDom.put(child, d);
        domParent.appendChild(d);
      }
      o = child.getEndOffset() + 1;
    }
    // Text after the last child, up to the parent's end marker, becomes a trailing text node.
    if (parent.getEndOffset() > o && parent != doc) {
      domParent.appendChild(dom.createTextNode(doc.getContent().getString(o, parent.getEndOffset() - o)));
    }
  }

  // ---- undo, compound edits, listeners

  private void apply(Step step) {
    try {
      step.toggle();
    } catch (BadLocationException e) {
      // Attribute steps turn a BadLocationException into an IllegalArgumentException for the
      // caller.
      throw new IllegalArgumentException(e.getMessage(), e);
    }
    // A recorded edit empties the redo history, because the redo steps were made against a
    // document that no longer exists.
    if (!unrecorded) {
      redoStack.clear();
      record(step);
    }
  }

  private void apply(PieceStep step) throws BadLocationException {
    step.toggle();
    // An unrecorded change is not kept, but every recorded piece in both histories is shifted by
    // its length so that its offsets stay valid.
    if (unrecorded) {
      // The pieces of the history move as the change moves the content after it.
      for (Deque<List<Step>> history : List.of(undoStack, redoStack)) {
        for (List<Step> steps : history) {
          for (Step recorded : steps) {
            if (recorded instanceof PieceStep) {
              ((PieceStep) recorded).shift(step.offset, step.inDocument ? step.length : -step.length);
            }
          }
        }
      }
    } else {
      redoStack.clear();
      record(step);
    }
  }

  private void record(Step step) {
    // Inside a compound edit the step joins the open group, and listeners hear nothing until the
    // outermost end.
    if (compoundDepth > 0) {
      compound.add(step);
    } else {
      // Outside one, the step becomes a group of its own and listeners are told at once.
      undoStack.push(new ArrayList<>(List.of(step)));
      undoableEditHappened();
    }
  }

  private void undoableEditHappened() {
    UndoableEditEvent e = new UndoableEditEvent(this, null);
    undoableEditListeners.forEach(l -> l.undoableEditHappened(e));
  }

  /** Told each time an edit (or a compound edit, at its end) goes into the undo history. */
  @Override
  public void addListener(UndoableEditListener listener) {
    undoableEditListeners.add(listener);
  }

  /** The undo history has no limit. */
  @Override
  public int getUndoLimit() {
    // -1 stands for no limit; the stacks grow without bound.
    return -1;
  }

  /**
   * Makes changes that go into no undo history and start no compound edit that the listeners are told of: the edits
   * of another peer of a collaboration room, replayed on this copy of the document.
   */
  public void applyUnrecorded(Runnable changes) {
    // Raising the depth makes any begin or end calls inside the changes nested, so no compound
    // edit starts or ends and no listener is told of one.
    compoundDepth++;
    unrecorded = true;
    try {
      changes.run();
    } finally {
      unrecorded = false;
      compoundDepth--;
    }
  }

  @Override
  public void beginCompoundEdit() {
    // Only the outermost begin opens a group and tells the listeners.
    if (compoundDepth++ == 0) {
      compound = new ArrayList<>();
      listeners.forEach(AuthorListener::compoundEditStarted);
    }
  }

  @Override
  public void endCompoundEdit() {
    // An end with no open begin is ignored, and a nested end only lowers the depth.
    if (compoundDepth > 0 && --compoundDepth == 0) {
      List<Step> steps = compound;
      compound = null;
      // An empty group leaves no undo entry, although the listeners still hear that the compound
      // edit ended.
      if (!steps.isEmpty()) {
        undoStack.push(steps);
      }
      listeners.forEach(AuthorListener::compoundEditEnded);
      if (!steps.isEmpty()) {
        undoableEditHappened();
      }
    }
  }

  @Override
  public void cancelCompoundEdit() {
    if (compoundDepth > 0) {
      List<Step> steps = compound;
      // Cancelling closes every nesting level at once, whatever the depth.
      compoundDepth = 0;
      compound = null;
      // The steps are undone last to first and then discarded, so they appear in neither history.
      toggleAll(steps, true);
      listeners.forEach(AuthorListener::compoundEditCancelled);
    }
  }

  @Override
  public void undo() {
    if (!undoStack.isEmpty()) {
      List<Step> steps = undoStack.pop();
      toggleAll(steps, true);
      // The undone group moves to the redo stack, to be toggled again in the same order as before.
      redoStack.push(steps);
    }
  }

  @Override
  public void redo() {
    if (!redoStack.isEmpty()) {
      List<Step> steps = redoStack.pop();
      toggleAll(steps, false);
      undoStack.push(steps);
    }
  }

  private static void toggleAll(List<Step> steps, boolean reverse) {
    try {
      for (int i = 0; i < steps.size(); i++) {
        // The order matters because each step's offsets assume the steps before it have been
        // applied: reverse order for undo, forward order for redo.
        steps.get(reverse ? steps.size() - 1 - i : i).toggle();
      }
    } catch (BadLocationException e) {
      throw new IllegalStateException("Undo history does not match the document", e);
    }
  }

  @Override
  public boolean canUndo() {
    return !undoStack.isEmpty();
  }

  @Override
  public boolean canRedo() {
    return !redoStack.isEmpty();
  }

  @Override
  public void addAuthorListener(AuthorListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeAuthorListener(AuthorListener listener) {
    listeners.remove(listener);
  }

  @Override
  public boolean hasEditPermission() {
    return !readOnly;
  }

  @Override
  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  @Override
  public AuthorEtagManager getAuthorEtagManager() {
    return etagManager;
  }

  /**
   * Puts a piece of content into the document or takes it out; toggling again does the opposite with the same nodes.
   * Highlights wholly inside a piece taken out go out with it and come back with it.
   */
  private class PieceStep implements Step {
    /**
     * Replaced on each toggle: remove returns the piece that was taken out, and insert uses a new
     * piece built over the same content and nodes.
     */
    private ContentPiece piece;
    /**
     * True when the piece's characters are currently in the document.
     */
    private boolean inDocument;
    /**
     * The piece's character count; shift can reduce it, and 0 turns the step into a no-op.
     */
    private int length;
    /**
     * Where the piece starts in the document, kept up to date by shift.
     */
    private int offset;
    /**
     * Each entry is a highlight with its start and end relative to offset, held while the piece is
     * out of the document.
     */
    private final List<Object[]> highlights = new ArrayList<>();

    PieceStep(ContentPiece piece, boolean inDocument) {
      this(piece, inDocument, -1);
    }

    PieceStep(ContentPiece piece, boolean inDocument, int end) {
      this.piece = piece;
      this.inDocument = inDocument;
      // A piece built by delete is in the document with an inclusive end, so 5..9 gives 5; a new
      // piece takes its content length.
      this.length = inDocument ? end - piece.getOffset() + 1 : piece.getContent().getLength();
      this.offset = piece.getOffset();
    }

    /**
     * Follows a change that is not in the history: <code>delta</code> characters inserted at <code>at</code>, or
     * taken out from there when negative (a piece in the document loses what is taken out of it).
     */
    void shift(int at, int delta) {
      // An insert at or before the piece's start moves the piece right; an insert after its start
      // leaves it where it is.
      if (delta > 0 && offset >= at) {
        offset += delta;
      } else if (delta < 0) {
        if (inDocument) {
          // The piece loses its overlap with the removed range: a piece at 10 of length 5 (10..14)
          // loses 3 when 4 characters go at 12 (12..15), leaving 2.
          length -= Math.max(0, Math.min(offset + length, at - delta) - Math.max(offset, at));
        }
        if (offset > at) {
          // A piece after the removal moves left, but never before the removal point: with 3
          // characters removed at 5, offset 10 becomes 7.
          offset = Math.max(at, offset + delta);
        }
      }
    }

    @Override
    public void toggle() throws BadLocationException {
      if (length == 0) {
        // Another peer's change took all of it out: nothing is left to put in or take out.
        return;
      }
      NodeImpl parent = piece.getParent();
      if (inDocument) {
        // Listeners get the content about to go as a fragment over the live content, from offset
        // to the inclusive end.
        AuthorDocumentFragment before = new AuthorDocumentFragment(doc.getContent(), piece.getNodes(), offset, offset + length - 1);
        DocumentContentDeletedEvent e = new DocumentContentDeletedEvent(offset, length,
            piece.getNodes() == null || piece.getNodes().isEmpty() ? DocumentContentDeletedEvent.DELETE_TEXT_EVENT
                : DocumentContentDeletedEvent.DELETE_FRAGMENT_EVENT, parent, before);
        listeners.forEach(l -> l.beforeContentDelete(e));
        PersistentHighlighterImpl highlighter = getPersistentHighlighter();
        // Only highlights wholly inside the piece are kept: a piece at 20 of length 10 keeps a
        // highlight at 22..25 and stores 2 and 5.
        for (ChangeHighlight h : highlighter.getAllHighlights()) {
          if (h.getStartOffset() >= offset && h.getEndOffset() < offset + length) {
            highlights.add(new Object[] {h, h.getStartOffset() - offset, h.getEndOffset() - offset});
            highlighter.removeHighlight(h);
          }
        }
        // The removed content and nodes now live in the returned piece, ready to be put back.
        piece = ContentPiece.remove(parent, offset, offset + length - 1);
        inDocument = false;
        listeners.forEach(l -> l.contentDeleted(e));
      } else {
        // A piece with no nodes is reported to listeners as plain text, otherwise as a fragment.
        boolean text = piece.getNodes().isEmpty();
        DocumentContentInsertedEvent e = new DocumentContentInsertedEvent(offset,
            text ? DocumentContentInsertedEvent.INSERT_TEXT_EVENT : DocumentContentInsertedEvent.INSERT_FRAGMENT_EVENT,
            parent, text ? piece.getContent().getString(0, length) : null,
            text ? null : new AuthorDocumentFragment(piece.getContent(), piece.getNodes(), 0, length - 1));
        listeners.forEach(l -> l.beforeContentInsert(e));
        // The piece is rebuilt at the current offset, which shift may have moved since the piece
        // was removed.
        piece = new ContentPiece(parent, offset, piece.getContent(), piece.getNodes());
        piece.insert();
        inDocument = true;
        for (Object[] h : highlights) {
          ChangeHighlight highlight = (ChangeHighlight) h[0];
          // Positions are rebuilt from the current offset: the stored 2 and 5 with the piece back
          // at 30 give 32..35.
          highlight.setPositions(doc.getContent().createPosition(offset + (Integer) h[1]),
              doc.getContent().createPosition(offset + (Integer) h[2]));
          getPersistentHighlighter().add(highlight, true);
        }
        highlights.clear();
        listeners.forEach(l -> l.contentInserted(e));
      }
      // Structure listeners are told only when nodes, not just text, went in or out.
      if (!piece.getNodes().isEmpty()) {
        listeners.forEach(l -> l.authorNodeStructureChanged(parent));
      }
    }
  }
}
