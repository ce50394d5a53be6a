/*
 * Converts document fragments to XML text and back by surrounding them with marker nodes in a
 * temporary document. To serialize, it builds a throwaway DocumentImpl whose root is a marker
 * element, inserts the fragment inside that root, optionally prepends an xml-model processing
 * instruction, and reads the whole document through a SerializationReader. extractContent then
 * cuts out the text between the marker tags. To parse in context, it serializes a copy of the
 * context node, splices the new content next to a marker comment or inside an element carrying a
 * marker attribute, reparses the result, and extracts the nodes found between the markers. Cloning
 * falls back to a serialize-then-parse round trip when clone is refused.
 */
package ro.dalvetec.ecss.dom;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.basic.xml.schema.ExternalDTDInfo;
import ro.dalvetec.ecss.component.SchemaAssociation;
import ro.dalvetec.ecss.component.SerializationContext;
import ro.dalvetec.ecss.dom.builder.DocumentParser;
import ro.dalvetec.ecss.dom.builder.DocumentSerializer;
import ro.dalvetec.ecss.dom.builder.SerializationReader;
import ro.dalvetec.ecss.dom.builder.listener.BuildListener;
import ro.dalvetec.ecss.dom.content.ContentImpl;
import ro.dalvetec.ecss.edit.FragmentExtractor;
import ro.dalvetec.ecss.edit.FragmentInserter;
import ro.dalvetec.ecss.extensions.api.node.AttrValue;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocumentFragment;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.xml.parser.ParserSettings;

/**
 * Serializes Author document fragments to XML and parses XML back into fragments,
 * using marker nodes to delimit the fragment content.
 */
public final class FragmentSerializationUtil {
    private static final Logger logger = LoggerFactory.getLogger(FragmentSerializationUtil.class.getName());
    /**
     * Name of the temporary root element and text of the marker comment; extractContent finds the
     * fragment text by searching for this name.
     */
    private static final String SERIALIZATION_MARKER = "OXYGEN_SERIALIZATION_MARKER";
    /**
     * Attribute placed on the element that encloses parsed content; findMarkerElement returns the
     * first element that carries it.
     */
    private static final String MARKER_ATTR_NAME = "ATTR_NAME_OXYGEN_SERIALIZATION_MARKER";

    /**
     * Always throws, so the class is used only through its static methods.
     */
    private FragmentSerializationUtil() {
        throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
    }

    public static String serializeFragment(AuthorDocumentFragment fragment, SerializationContext serContext) throws BadLocationException {
        return serializeWithContext(fragment, serContext, false);
    }

    /**
     * The fragment is placed inside a detached document whose only root is the marker element, so
     * the serialized text always wraps the fragment in marker tags; with forContent true the
     * reader receives null instead of the document's serialization info.
     */
    public static String serializeWithContext(AuthorDocumentFragment fragment, SerializationContext serContext, boolean forContent) throws BadLocationException {
        DocumentImpl doc = new DocumentImpl(serContext.getSystemID(), serContext.getDocumentTypeInfo(), null);
        doc.getDocumentSupport().getSerializationOptions().setActive(false);
        String xmlEncoding = serContext.getEncoding();
        doc.setEncoding(xmlEncoding);
        ElementImpl marker = new ElementImpl(SERIALIZATION_MARKER, SERIALIZATION_MARKER);
        doc.setRootElement(marker);
        // Two placeholder chars at offset 1 act as the marker's start and end sentinels; the range
        // 1..2 leaves the marker empty, so inserting at start offset + 1 (offset 2) puts the
        // fragment between them.
        doc.getContent().insertChars(1, DocumentImpl.NODE_PLACEHOLDER_CHARS, 0, 2);
        marker.setContentRange(doc.getContent(), 1, 2);
        FragmentInserter.insertFragment(doc, fragment, marker.getStartOffset() + 1);
        SchemaAssociation model = serContext.getSchemaAssociation();
        if (model != null) {
            insertSchemaModel(doc, model);
        }
        SerializationReader reader = new SerializationReader(doc, forContent ? null : doc.getDocumentSupport().getSerializationInfo(doc));
        try {
            // A read failure is logged and yields an empty string instead of an exception.
            return IOUtil.read(reader).toString();
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            return "";
        }
    }

    /**
     * Inserts a processing instruction at offset 0, ahead of the marker root, whose text declares
     * the association's href with the RELAX NG namespace.
     */
    private static void insertSchemaModel(DocumentImpl doc, SchemaAssociation model) throws BadLocationException {
        ProcessingInstructionImpl pi = new ProcessingInstructionImpl();
        doc.insertNode(0, pi);
        // Same sentinel pattern as the marker root: the PI spans 1..2, so its text inserted at
        // offset 2 lands between its two placeholders.
        doc.getContent().insertChars(1, DocumentImpl.NODE_PLACEHOLDER_CHARS, 0, 2);
        pi.setContentRange(doc.getContent(), 1, 2);
        String piString = "xml-model href=\"" + model.getHref() + "\" schematypens=\"http://relaxng.org/ns/structure/1.0\"";
        // Compact-syntax schemas add a type pseudo-attribute to the declaration.
        if (model.isCompactSyntax()) {
            piString = piString + " type=\"application/relax-ng-compact-syntax\"";
        }
        doc.getContent().insertChars(2, piString.toCharArray(), 0, piString.length());
    }

    public static String serializeContent(AuthorDocumentFragment fragment, SerializationContext serContext) throws BadLocationException {
        return extractContent(fragment, serContext, false);
    }

    /**
     * Returns only the text inside the marker root, or an empty string when the start name or the
     * closing tag cannot be found.
     */
    public static String extractContent(AuthorDocumentFragment fragment, SerializationContext serContext, boolean forContentFrag) throws BadLocationException {
        String content = serializeWithContext(fragment, serContext, forContentFrag);
        int start = content.indexOf(SERIALIZATION_MARKER);
        int end = content.lastIndexOf("</" + SERIALIZATION_MARKER);
        if (start != -1 && end != -1) {
            // Skips the name and the '>' after it; for a marker named M in "<M>abc</M>", start is
            // 1, so the cut starts at 3, end is 6, and the result is "abc".
            return content.substring(start + SERIALIZATION_MARKER.length() + 1, end);
        }
        return "";
    }

    /**
     * Parses content as a complete document and returns everything between the root element's
     * start and end sentinels.
     */
    public static AuthorDocumentFragment parseFragment(String content, String systemID, ExternalDTDInfo dtdInfo) throws BadLocationException, IOException, SAXException {
        AuthorDocumentFragment frag = null;
        DocumentImpl doc = DocumentParser.parse(new StringReader(content), systemID, null, dtdInfo, null, null, false, null, false);
        ElementImpl el = (ElementImpl) doc.getRootElement();
        // The root holds content only when at least one offset lies between its sentinels; a root
        // spanning 0..1 gives an empty fragment with no nodes, while one spanning 0..5 yields
        // offsets 1..4.
        if (el.getStartOffset() + 1 < el.getEndOffset()) {
            frag = FragmentExtractor.createFragment(doc, el.getStartOffset() + 1, el.getEndOffset() - 1, true, false, false);
        } else {
            frag = new AuthorDocumentFragment(new ContentImpl(), new ArrayList(0), 0, 0);
        }
        return frag;
    }

    /**
     * Shorthand that passes no parser settings and no build listener, with forContent true.
     */
    public static AuthorDocumentFragment createFragment(String content, NodeImpl contextNode) throws IOException, SAXException, BadLocationException {
        return createFragmentInContext(content, contextNode, null, null, true);
    }

    /**
     * Parses the content in the context of the given node and returns it as a fragment. Null or
     * empty content returns null. For node types other than document and element, the content is taken as plain
     * text without parsing.
     */
    public static AuthorDocumentFragment createFragmentInContext(String content, NodeImpl contextNode, ParserSettings parserSettings, BuildListener buildListener, boolean forContent) throws IOException, SAXException, BadLocationException {
        AuthorDocumentFragment frag = null;
        // The context node must belong to a DocumentImpl, whose system ID, document type and
        // external DTD info are reused for the parse.
        DocumentImpl ownerDoc = (DocumentImpl) contextNode.getOwnerDocument();
        if (content != null && content.length() != 0) {
            if (contextNode.getType() == AuthorNode.NODE_TYPE_DOCUMENT) {
                // Serialized context followed by a marker comment, the content and a marker element
                StringBuilder builder = IOUtil.read(DocumentSerializer.createReader((DocumentImpl) NodeCopier.copyNode(contextNode,
                        new ContentImpl(), false).getOwnerDocument(), true));
                // The marker element is appended after the content, so the two markers bracket
                // exactly what the caller supplied.
                builder.append("<!--OXYGEN_SERIALIZATION_MARKER-->");
                builder.append(content);
                builder.append("<root ATTR_NAME_OXYGEN_SERIALIZATION_MARKER=\"true\"/>");
                DocumentImpl doc = DocumentParser.parse(new StringReader(builder.toString()), ownerDoc.getSystemID(),
                        ownerDoc.getDocumentTypeInfo(), ownerDoc.getExternalDTDInfo(), parserSettings, buildListener, false, null, false);
                NodeImpl markerComment = findMarkerText(doc);
                ElementImpl markerElement = findMarkerElement(doc);
                // If either marker did not survive parsing as a node where it is searched for, the
                // input is rejected as malformed prolog content.
                if (markerComment == null || markerElement == null) {
                    throw new SAXException("Content is not allowed in prolog.");
                }
                // A fragment is built only when something lies between the comment's end and the
                // marker element's start; if the comment ends at 10 and the element starts at 11,
                // then 11 < 11 is false and null is returned.
                if (markerComment.getEndOffset() + 1 < markerElement.getStartOffset()) {
                    frag = FragmentExtractor.createFragment(doc, markerComment.getEndOffset() + 1, markerElement.getStartOffset() - 1, true, forContent,
                            false);
                }
            } else if (contextNode.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
                ElementImpl contextCopy = (ElementImpl) NodeCopier.copyNode(contextNode, new ContentImpl(), true);
                // Tags the copy so its start tag can be found in the serialized text and the
                // matching element can be found again after reparsing.
                contextCopy.setAttributeInternal(MARKER_ATTR_NAME, new AttrValue("true"));
                String serialized = IOUtil.read(DocumentSerializer.createReader((DocumentImpl) contextCopy.getOwnerDocument(), true)).toString();
                // Position right after the start tag of the marked element
                int insertPos = serialized.indexOf('>', serialized.indexOf(MARKER_ATTR_NAME)) + 1;
                StringBuilder builder = new StringBuilder();
                builder.append(serialized.substring(0, insertPos));
                builder.append(content);
                builder.append(serialized.substring(insertPos));
                DocumentImpl doc = DocumentParser.parse(new StringReader(builder.toString()), ownerDoc.getSystemID(),
                        ownerDoc.getDocumentTypeInfo(), ownerDoc.getExternalDTDInfo(), parserSettings, buildListener, false, null, false);
                ElementImpl markerElement = findMarkerElement(doc);
                if (markerElement != null) {
                    // The fragment is the full inner range of the marker element, between its
                    // start and end sentinels.
                    frag = FragmentExtractor.createFragment(doc, markerElement.getStartOffset() + 1, markerElement.getEndOffset() - 1, true, forContent,
                            false);
                } else {
                    // In this case frag stays null and the caller receives null.
                    logger.warn("No marker found, cannot create fragment in context");
                }
            } else {
                // Any other context type receives the raw string as text content with no nodes and
                // no parsing.
                ContentImpl textContent = new ContentImpl();
                textContent.insertChars(0, content.toCharArray(), 0, content.length());
                frag = new AuthorDocumentFragment(textContent, new ArrayList(0), 0, 0);
            }
        }
        return frag;
    }

    /**
     * Depth-first pre-order search: a node is tested before its children, and the first element
     * with the marker attribute ends the search.
     */
    private static ElementImpl findMarkerElement(NodeImpl node) {
        ElementImpl markerEl = null;
        if (node.getType() == AuthorNode.NODE_TYPE_ELEMENT) {
            ElementImpl origEl = (ElementImpl) node;
            if (origEl.getAttribute(MARKER_ATTR_NAME) != null) {
                markerEl = origEl;
            }
        }
        if (markerEl == null) {
            List nodes = node.getContentNodes();
            for (int i = 0; i < nodes.size(); i++) {
                markerEl = findMarkerElement((NodeImpl) nodes.get(i));
                if (markerEl != null) {
                    break;
                }
            }
        }
        return markerEl;
    }

    /**
     * Scans only the direct children of the given node and returns the first comment whose text
     * equals the marker name; returns null when there is none.
     */
    private static NodeImpl findMarkerText(NodeImpl node) {
        NodeImpl text = null;
        List nodes = node.getContentNodes();
        for (int i = 0; i < nodes.size(); i++) {
            NodeImpl n = (NodeImpl) nodes.get(i);
            if (n.getType() != AuthorNode.NODE_TYPE_COMMENT) {
                continue;
            } else {
                CommentImpl comment = (CommentImpl) n;
                try {
                    String ct = comment.getCommentText();
                    if (!SERIALIZATION_MARKER.equals(ct)) {
                        continue;
                    } else {
                        text = n;
                        break;
                    }
                } catch (BadLocationException e) {
                    // Nodes whose text cannot be read are skipped
                }
            }
        }
        return text;
    }

    /**
     * The ownerNode argument is used only in the fallback path, where its document supplies the
     * serialization context and the parse settings for the round trip.
     */
    public static AuthorDocumentFragment cloneFragment(AuthorDocumentFragment content, AuthorNode ownerNode) throws BadLocationException, IOException, SAXException {
        AuthorDocumentFragment clone = null;
        try {
            clone = content.clone();
        } catch (CloneNotSupportedException e) {
            logger.error(e.getMessage(), e);
            DocumentImpl ownerDoc = (DocumentImpl) ownerNode.getOwnerDocument();
            String serializedContent = serializeFragment(content, new SerializationContext(ownerDoc));
            clone = parseFragment(serializedContent, ownerDoc.getSystemID(), ownerDoc.getExternalDTDInfo());
        }
        return clone;
    }
}
