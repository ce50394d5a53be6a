/*
 * Converts an Author offset into a line and column in the document's text form. It creates an
 * anchor for the offset, then resolves that anchor against a syntax document built from the text
 * that readerSupplier returns. That syntax document is held behind a soft reference and reused
 * until the dirty flag is set. The listeners registered at construction set the flag on document,
 * doctype, content, node-structure, node-name, attribute and highlight changes, so the next lookup
 * rebuilds the text document.
 */
package ro.dalvetec.ecss.dom;

import com.valtevik.tokenmarker.xml.XMLLexerTokenMarker;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.SoftReference;
import java.util.function.Supplier;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.IOUtil;
import ro.dalvetec.document.SyntaxDocumentBase;
import ro.dalvetec.document.SyntaxDocumentImpl;
import ro.dalvetec.ecss.edit.AuthorEditorModel;
import ro.dalvetec.ecss.extensions.api.AttributeChangedEvent;
import ro.dalvetec.ecss.extensions.api.AuthorListener;
import ro.dalvetec.ecss.extensions.api.DocumentContentDeletedEvent;
import ro.dalvetec.ecss.extensions.api.DocumentContentInsertedEvent;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlightsListener;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.editor.xmleditor.AnchorOffsetResolver;
import ro.dalvetec.exml.editor.xmleditor.XMLAnchor;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.AnchorCreator;

/**
 * Maps Author offsets to line and column positions in the text version of the document.
 * The text document is cached until the Author content or highlights change.
 */
public class TextPositionMapper {
    private static final Logger logger = LoggerFactory.getLogger(TextPositionMapper.class.getName());
    /**
     * The garbage collector may clear this reference under memory pressure; get() then returns
     * null and the text document is rebuilt on the next call.
     */
    private SoftReference<SyntaxDocumentBase> cachedBase;
    /**
     * Set by the listeners and cleared only after a rebuild has completed.
     */
    private boolean dirty = false;
    private AuthorEditorModel authorAccess;
    /**
     * Called once for every rebuild; each call must give a fresh reader over the current text of
     * the document.
     */
    private Supplier<Reader> readerSupplier;

    public TextPositionMapper(AuthorEditorModel authorAccess, Supplier<Reader> readerSupplier) {
        this.authorAccess = authorAccess;
        this.readerSupplier = readerSupplier;
        registerListeners(authorAccess);
    }

    private void registerListeners(AuthorEditorModel authorAccess) {
        // Only the after-change callbacks set the flag; the before-change hooks are left empty.
        authorAccess.addAuthorListener(new AuthorListener() {
            @Override
            public void documentChanged(AuthorDocument oldDocument, AuthorDocument newDocument) {
                TextPositionMapper.this.dirty = true;
            }

            @Override
            public void doctypeChanged() {
                TextPositionMapper.this.dirty = true;
            }

            @Override
            public void beforeDoctypeChange() {
            }

            @Override
            public void contentInserted(DocumentContentInsertedEvent event) {
                TextPositionMapper.this.dirty = true;
            }

            @Override
            public void beforeContentInsert(DocumentContentInsertedEvent event) {
            }

            @Override
            public void contentDeleted(DocumentContentDeletedEvent event) {
                TextPositionMapper.this.dirty = true;
            }

            @Override
            public void beforeContentDelete(DocumentContentDeletedEvent event) {
            }

            @Override
            public void authorNodeStructureChanged(AuthorNode authorNode) {
                TextPositionMapper.this.dirty = true;
            }

            @Override
            public void beforeAuthorNodeStructureChange(AuthorNode authorNode) {
            }

            @Override
            public void authorNodeNameChanged(AuthorNode authorNode) {
                TextPositionMapper.this.dirty = true;
            }

            @Override
            public void beforeAuthorNodeNameChange(AuthorNode authorNode) {
            }

            @Override
            public void attributeChanged(AttributeChangedEvent event) {
                TextPositionMapper.this.dirty = true;
            }

            @Override
            public void beforeAttributeChange(AttributeChangedEvent event) {
            }
        });
        // Every highlight event also marks the cached text document as stale.
        authorAccess.addAuthorPersistentHighlightListener(new AuthorPersistentHighlightsListener() {
            @Override
            public void highlightsChanged() {
                TextPositionMapper.this.dirty = true;
            }

            @Override
            public void highlightUpdated(AuthorPersistentHighlight changedHighlight) {
                TextPositionMapper.this.dirty = true;
            }

            @Override
            public void highlightRemoved(AuthorPersistentHighlight removedHighlight) {
                TextPositionMapper.this.dirty = true;
            }

            @Override
            public void highlightAdded(AuthorPersistentHighlight addedHighlight) {
                TextPositionMapper.this.dirty = true;
            }
        });
    }

    /**
     * Returns null when no anchor can be created for the offset; otherwise returns a two-element
     * array holding the line and the column.
     */
    public int[] getLineColumn(int offset) throws BadLocationException {
        XMLAnchor anchor = AnchorCreator.createAnchor(this.authorAccess, offset);
        if (anchor != null) {
            try {
                SyntaxDocumentBase base = null;
                // The cache is reused only when nothing has changed and the soft reference still
                // holds a document.
                if (!this.dirty && this.cachedBase != null) {
                    base = this.cachedBase.get();
                }
                if (base == null) {
                    base = new SyntaxDocumentImpl(new XMLLexerTokenMarker(), false);
                    // The whole text is read and inserted at offset 0 into an XML-tokenized syntax
                    // document.
                    base.insertString(0, IOUtil.readSimple(this.readerSupplier.get()), null);
                    this.cachedBase = new SoftReference<>(base);
                    // Cleared only after the rebuild succeeds; if reading throws, the flag and the
                    // old cache reference stay as they were.
                    this.dirty = false;
                }
                // The anchor is resolved to an offset in the text document, and the line and
                // column are then computed from that offset.
                int position = AnchorOffsetResolver.getOffset(base, anchor);
                int line = base.getLineOfOffset(position);
                int column = base.getColumnOfOffset(position);
                return new int[]{line, column};
            } catch (IOException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug(e.getMessage(), e);
                }
                // Read failures surface as BadLocationException carrying the requested Author
                // offset.
                throw new BadLocationException("Could not map to location " + e.getMessage(), offset);
            }
        }
        return null;
    }
}
