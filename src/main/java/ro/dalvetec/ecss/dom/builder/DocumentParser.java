/*
 * Turns XML text into an editor document model. The text is read whole, its prolog is split off
 * and kept as text, and the rest is wrapped in one synthetic element before the SAX parser runs.
 * Handler receives the parse events and, through EditorState, inserts marker pairs and text into
 * the document content at a moving offset, while a stack of open nodes tells where each child
 * attaches. Each processing instruction goes first to ProcessingInstructionHandler, which may take
 * it as a highlight; only the ones it does not take become nodes. When the parse ends, the handler
 * is asked to close changes still open and then to finish the document.
 */
package ro.dalvetec.ecss.dom.builder;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.text.BadLocationException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.xml.schema.ExternalDTDInfo;
import ro.dalvetec.ecss.ProblemReporter;
import ro.dalvetec.ecss.dom.CommentImpl;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.ElementImpl;
import ro.dalvetec.ecss.dom.NodeImpl;
import ro.dalvetec.ecss.dom.ProcessingInstructionImpl;
import ro.dalvetec.ecss.dom.ReferenceNodeImpl;
import ro.dalvetec.ecss.dom.builder.listener.BuildListener;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.xml.parser.ParserSettings;
import ro.dalvetec.xml.parser.XmlParser;

/**
 * Builds a document from XML text with the JDK parser. The prolog (XML declaration and DOCTYPE) is kept verbatim;
 * what follows it is parsed inside a wrapper element, so the top-level text, comments and processing instructions
 * are kept too (and several top-level elements are accepted, as fragments need). Change tracking and comment
 * processing instructions go to the ProcessingInstructionHandler, which turns them into highlights.
 */
public final class DocumentParser {
  /**
   * Handler tells this element apart by its depth (the outermost element), not by its name, so it
   * never becomes a node.
   */
  private static final String WRAPPER = "oxy_document_wrapper";

  private DocumentParser() {
  }

  public static DocumentImpl parse(Reader reader, String systemId, String documentTypeInfo, ExternalDTDInfo dtdInfo,
      ParserSettings parserSettings, BuildListener buildListener, boolean alwaysTrackChanges,
      ProblemReporter problemReporter, boolean overrideChangeTrackingConfig) throws IOException, SAXException {
    // A leading byte order mark is dropped so that the "<?xml" test and the prolog offsets start
    // at the first real character.
    String text = IOUtil.read(reader).toString();
    if (text.startsWith("\uFEFF")) {
      text = text.substring(1);
    }
    int prologEnd = prologEnd(text);
    String prolog = text.substring(0, prologEnd);
    // A text with no prolog of its own takes the given document type info instead.
    DocumentImpl doc = new DocumentImpl(systemId, prologEnd > 0 ? prolog : documentTypeInfo, dtdInfo);
    doc.setParseOptions(parserSettings);
    // The encoding is read only from the XML declaration; without one, no encoding is set here.
    java.util.regex.Matcher enc = java.util.regex.Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)").matcher(prolog);
    if (enc.find()) {
      doc.setEncoding(enc.group(1));
    }
    EditorState state = new EditorState(problemReporter, text);
    // The handler and the processing instruction handler share one EditorState, so both see the
    // same current offset and node stack.
    Handler handler = new Handler(doc, state, buildListener, alwaysTrackChanges,
        new ProcessingInstructionHandler(state, overrideChangeTrackingConfig));
    // The prolog goes first so the DOCTYPE and its entities still apply to the body. The wrapper
    // makes a body with text or several root elements well formed, e.g. "<a/><b/>" is parsed as
    // "<oxy_document_wrapper><a/><b/></oxy_document_wrapper>".
    InputSource source = new InputSource(new StringReader(
        prolog + "<" + WRAPPER + ">" + text.substring(prologEnd) + "</" + WRAPPER + ">"));
    source.setSystemId(systemId);
    new XmlParser(true, true, true).parse(source, handler, parserSettings);
    return doc;
  }

  /** Where the prolog ends: after the DOCTYPE if there is one, else after the XML declaration, else 0. */
  private static int prologEnd(String text) {
    int declEnd = text.startsWith("<?xml") ? text.indexOf("?>") + 2 : 0;
    int p = declEnd;
    // Whitespace, comments and instructions after the declaration are skipped, but they count as
    // prolog only when a DOCTYPE follows. "<?xml version=\"1.0\"?><!--c--><!DOCTYPE a><a/>" ends
    // after "<!DOCTYPE a>"; "<?xml version=\"1.0\"?><!--c--><a/>" ends right after "?>", so the
    // comment is parsed as body content.
    while (p < text.length()) {
      if (Character.isWhitespace(text.charAt(p))) {
        p++;
      } else if (text.startsWith("<!--", p) && text.indexOf("-->", p) > 0) {
        p = text.indexOf("-->", p) + 3;
      } else if (text.startsWith("<?", p) && text.indexOf("?>", p) > 0) {
        p = text.indexOf("?>", p) + 2;
      } else if (text.startsWith("<!DOCTYPE", p)) {
        int end = markupEnd(text, p);
        // An unclosed DOCTYPE falls back to the end of the declaration.
        return end > 0 ? end : declEnd;
      } else {
        break;
      }
    }
    return declEnd;
  }

  /**
   * @return Where the markup starting at <code>from</code> ends: after its <code>&gt;</code>, quoted
   * values and an internal subset (<code>[...]</code>) skipped; -1 if it is not closed.
   */
  public static int markupEnd(String text, int from) {
    char quote = 0;
    int depth = 0;
    for (int i = from; i < text.length(); i++) {
      char c = text.charAt(i);
      // Inside a quoted value only the matching quote counts, so a '>' or a bracket in it does not
      // end the markup.
      if (quote != 0) {
        quote = c == quote ? 0 : quote;
      } else if (c == '"' || c == '\'') {
        quote = c;
      } else if (c == '[') {
        depth++;
      } else if (c == ']') {
        depth--;
      } else if (c == '>' && depth == 0) {
        return i + 1;
      }
    }
    return -1;
  }

  /** Builds the nodes as the parser reports them; the current offset is where the next content goes. */
  private static class Handler extends DefaultHandler2 {
    private final DocumentImpl doc;
    private final EditorState state;
    private final BuildListener buildListener;
    private final boolean alwaysTrackChanges;
    private final ProcessingInstructionHandler piHandler;
    /**
     * Element depth counting the wrapper: 0 outside it, 1 directly inside it.
     */
    private int depth;
    private boolean inDTD;

    Handler(DocumentImpl doc, EditorState state, BuildListener buildListener, boolean alwaysTrackChanges,
        ProcessingInstructionHandler piHandler) {
      this.doc = doc;
      this.state = state;
      this.buildListener = buildListener;
      this.alwaysTrackChanges = alwaysTrackChanges;
      this.piHandler = piHandler;
      // The document is the bottom of the node stack, and offset 1 is just after its start marker,
      // where top-level content goes.
      state.getContext().push(doc);
      state.setCurrentOffset(1);
    }

    private void open(NodeImpl node) throws SAXException {
      try {
        int offset = state.getCurrentOffset();
        // Two placeholder characters are inserted, one for the start marker and one for the end
        // marker. The current offset then sits between them, so content inserted there lands
        // inside the node and pushes its end marker forward.
        doc.insertChars(offset, DocumentImpl.NODE_PLACEHOLDER_CHARS, 0, 2);
        node.setContentRange(doc.getContent(), offset, offset + 1);
        state.getContext().getCurrentNode().appendChild(node);
        state.getContext().push(node);
        state.setCurrentOffset(offset + 1);
      } catch (BadLocationException e) {
        throw new SAXException(e);
      }
    }

    private void close() {
      // Resuming after the popped node's end marker puts its next sibling after it. The listener
      // hears of a node only once all its content is in.
      NodeImpl node = state.getContext().pop();
      state.setCurrentOffset(node.getEndOffset() + 1);
      if (buildListener != null) {
        buildListener.nodeBuilt(node);
      }
    }

    private void text(String text) throws SAXException {
      try {
        int offset = state.getCurrentOffset();
        doc.insertChars(offset, text.toCharArray(), 0, text.length());
        state.setCurrentOffset(offset + text.length());
      } catch (BadLocationException e) {
        throw new SAXException(e);
      }
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
      state.getParserContext().declarePrefix(prefix, uri);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
      // Namespace contexts are pushed and popped for every element, the wrapper included, so
      // pushes and pops stay paired.
      state.getParserContext().pushContext();
      // The wrapper makes no node; only its children and what lies below them do.
      if (depth++ == 0) {
        return;
      }
      ElementImpl element = new ElementImpl(qName, localName);
      element.setNamespace(uri == null || uri.isEmpty() ? null : uri);
      for (int i = 0; i < atts.getLength(); i++) {
        element.setAttributeInternal(atts.getQName(i), new AttrValue(atts.getValue(i)));
      }
      open(element);
      try {
        // Attribute changes are applied only after the element is in the tree and has its offsets.
        piHandler.applyAttributeChanges(doc, element, alwaysTrackChanges);
      } catch (BadLocationException e) {
        throw new SAXException(e);
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      state.getParserContext().popContext();
      // The wrapper's own end brings depth back to 0 and closes nothing, since it opened nothing.
      if (--depth > 0) {
        close();
      }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
      if (depth > 0) {
        text(new String(ch, start, length));
      }
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
      // Whitespace the DTD calls ignorable is kept as text, so the content holds it like any other
      // text.
      characters(ch, start, length);
    }

    @Override
    public void comment(char[] ch, int start, int length) throws SAXException {
      // Comments inside the DTD stay in the prolog text and are not built as nodes.
      if (depth > 0 && !inDTD) {
        open(new CommentImpl());
        text(new String(ch, start, length));
        close();
      }
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
      if (depth == 0) {
        return;
      }
      try {
        if ("oxy_options".equals(target)) {
          // The position is taken one before the current offset, so content inserted later at the
          // current offset does not move it.
          doc.getHighlightSupport().getChangeTrackingController().setOptionsPosition(
              doc.getContent().createPosition(state.getCurrentOffset() - 1));
        }
        // An instruction the handler does not take becomes a node whose text is "target data", or
        // the target alone when there is no data.
        if (!piHandler.handleProcessingInstruction(doc, target, data, state.getContext(), alwaysTrackChanges)) {
          open(new ProcessingInstructionImpl());
          text(data == null || data.isEmpty() ? target : target + " " + data);
          close();
        }
      } catch (BadLocationException e) {
        throw new SAXException(e);
      }
    }

    @Override
    public void startCDATA() throws SAXException {
      if (depth > 0) {
        // The CDATA text arrives through characters() between its start and end and lands inside
        // this node.
        open(new CommentImpl(NodeImpl.NODE_TYPE_CDATA));
      }
    }

    @Override
    public void endCDATA() {
      if (depth > 0) {
        close();
      }
    }

    @Override
    public void startEntity(String name) throws SAXException {
      // Parameter entities start with "%", and SAX reports the external DTD subset as "[dtd]".
      // Only general entities in the body open a reference node, whose expanded content becomes
      // its children; endEntity uses the same test so opens and closes stay paired.
      if (depth > 0 && !inDTD && !name.startsWith("%") && !name.startsWith("[")) {
        open(new ReferenceNodeImpl(name, false));
      }
    }

    @Override
    public void endEntity(String name) {
      if (depth > 0 && !inDTD && !name.startsWith("%") && !name.startsWith("[")) {
        close();
      }
    }

    @Override
    public void startDTD(String name, String publicId, String systemId) {
      inDTD = true;
    }

    @Override
    public void endDTD() {
      inDTD = false;
    }

    @Override
    public void endDocument() {
      // Changes still open are closed before the document is finished.
      piHandler.closeOpenChanges(doc);
      piHandler.finishDocument(doc);
    }
  }
}
