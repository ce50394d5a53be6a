/*
 * Keeps the editing state of one document that has no view: caret, selection intervals, plain
 * highlights, the modified flag and the editing session's attributes. The constructor registers a
 * listener on the controller, so every insertion, deletion or attribute change sets the modified
 * flag, and only setModified clears it. Caret and selections share state: setCaretPosition and
 * select drop the intervals, and the selection start and end fall back to the caret when there are
 * none. Plain highlights are held here on positions that the controller creates. Persistent
 * highlights stay with the controller.
 */
package ro.dalvetec.ecss.component;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.builder.DocumentSerializer;
import ro.dalvetec.ecss.extensions.api.AuthorListenerAdapter;
import ro.dalvetec.ecss.extensions.api.AuthorSelectionModel;
import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.ecss.extensions.api.DocumentContentDeletedEvent;
import ro.dalvetec.ecss.extensions.api.DocumentContentInsertedEvent;
import ro.dalvetec.ecss.extensions.api.AttributeChangedEvent;
import ro.dalvetec.ecss.extensions.api.ExtensionsBundle;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.access.UnsavedContentReferenceManager;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorHighlighter;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlighter;
import ro.dalvetec.ecss.extensions.api.highlights.Highlight;
import ro.dalvetec.ecss.extensions.api.highlights.HighlightPainter;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * The editor of one document without a view: its location, caret and selections, its highlights (plain and
 * persistent), the modified flag (set by every change through the controller) and the editing session's attributes.
 */
public class AuthorEditorAccessImpl implements AuthorEditorAccess {
  private final DocumentController controller;
  private final URL location;
  private final ExtensionsBundle extensionsBundle;
  /**
   * ConcurrentHashMap cannot hold null values, which is why setAttribute turns a null value into a
   * removal.
   */
  private final Map<String, Object> sessionAttributes = new ConcurrentHashMap<>();
  /**
   * The selection start is read from the first interval and the end from the last, so intervals
   * added out of offset order give a start and end that do not match any one interval.
   */
  private final List<ContentInterval> selections = new ArrayList<>();
  private final List<Highlight> highlights = new ArrayList<>();
  /**
   * The first highlight gets the id "h1", the next "h2". Ids are unique only within this instance.
   */
  private final AtomicLong highlightIds = new AtomicLong();
  /**
   * Until setCaretPosition or select is called, a request with no selection reports offset 1 as
   * both the selection start and the selection end.
   */
  private int caretOffset = 1;
  private boolean modified;
  private UnsavedContentReferenceManager unsavedContentReferenceManager;

  public AuthorEditorAccessImpl(DocumentController controller, URL location, ExtensionsBundle extensionsBundle) {
    this.controller = controller;
    this.location = location;
    this.extensionsBundle = extensionsBundle;
    // No event from this listener ever clears the flag, so the document stays modified until
    // setModified(false).
    controller.addAuthorListener(new AuthorListenerAdapter() {
      @Override
      public void contentInserted(DocumentContentInsertedEvent e) {
        modified = true;
      }

      @Override
      public void contentDeleted(DocumentContentDeletedEvent e) {
        modified = true;
      }

      @Override
      public void attributeChanged(AttributeChangedEvent e) {
        modified = true;
      }
    });
  }

  @Override
  public URL getEditorLocation() {
    return location;
  }

  @Override
  public EditingSessionContext getEditingContext() {
    // Each call returns a new object, but all of them read and write the same sessionAttributes
    // map, so values persist between calls.
    return new EditingSessionContext() {
      @Override
      public Object getAttribute(String name) {
        return sessionAttributes.get(name);
      }

      @Override
      public void setAttribute(String name, Object value) {
        // Setting null removes the name, after which getAttribute returns null for it.
        if (value == null) {
          sessionAttributes.remove(name);
        } else {
          sessionAttributes.put(name, value);
        }
      }
    };
  }

  @Override
  public int getCaretOffset() {
    return caretOffset;
  }

  @Override
  public void setCaretPosition(int offset) {
    // Moving the caret drops every selection interval, so hasSelection becomes false.
    caretOffset = offset;
    selections.clear();
  }

  @Override
  public void select(int startOffset, int endOffset) {
    selections.clear();
    selections.add(new ContentInterval(startOffset, endOffset));
    // The caret goes to the end of the interval: select(5, 9) leaves the caret at 9, the selection
    // start at 5 and the end at 9.
    caretOffset = endOffset;
  }

  @Override
  public boolean hasSelection() {
    // An empty interval does not count: after select(7, 7) there is one interval, but the end is
    // not greater than the start, so the result is false.
    return !selections.isEmpty() && getSelectionEnd() > getSelectionStart();
  }

  @Override
  public int getSelectionStart() {
    return selections.isEmpty() ? caretOffset : selections.get(0).getStartOffset();
  }

  @Override
  public int getSelectionEnd() {
    return selections.isEmpty() ? caretOffset : selections.get(selections.size() - 1).getEndOffset();
  }

  /** The node whose markers are exactly the selection's ends, or null. */
  @Override
  public AuthorNode getFullySelectedNode() {
    if (!hasSelection()) {
      return null;
    }
    try {
      // The lookup is made one past the selection start, just inside the node whose start marker
      // sits there. Example: an element with markers at 10 and 20 is returned for select(10, 21),
      // since 10 equals the start and 20 + 1 equals 21. If a child begins at 11, the child is
      // found, and the check fails.
      AuthorNode node = controller.getNodeAtOffset(getSelectionStart() + 1);
      return node.getStartOffset() == getSelectionStart() && node.getEndOffset() + 1 == getSelectionEnd() ? node : null;
    } catch (BadLocationException e) {
      // An offset outside the content has no node, so nothing counts as fully selected.
      return null;
    }
  }

  @Override
  public AuthorSelectionModel getAuthorSelectionModel() {
    // This is a new object on each call, backed by the shared list. addSelection neither sorts the
    // intervals nor moves the caret.
    return new AuthorSelectionModel() {
      @Override
      public void addSelection(int startOffset, int endOffset) {
        selections.add(new ContentInterval(startOffset, endOffset));
      }

      @Override
      public void clearSelection() {
        selections.clear();
      }

      @Override
      public List<ContentInterval> getSelectionIntervals() {
        // Returns a copy, so changes a caller makes to the list do not reach the selection.
        return new ArrayList<>(selections);
      }
    };
  }

  @Override
  public AuthorHighlighter getHighlighter() {
    return new AuthorHighlighter() {
      @Override
      public Object addHighlight(int startOffset, int endOffset, HighlightPainter painter, Object additionalData)
          throws BadLocationException {
        // The positions come from the controller and are read each time the getters run, so the
        // offsets reported follow later edits.
        javax.swing.text.Position start = controller.createPositionInContent(startOffset);
        javax.swing.text.Position end = controller.createPositionInContent(endOffset);
        String id = "h" + highlightIds.incrementAndGet();
        Highlight h = new Highlight() {
          @Override
          public int getStartOffset() {
            return start.getOffset();
          }

          @Override
          public int getEndOffset() {
            return end.getOffset();
          }

          @Override
          public String getId() {
            return id;
          }

          @Override
          public HighlightPainter getPainter() {
            return painter;
          }

          @Override
          public Object getAdditionalData() {
            return additionalData;
          }
        };
        // Kept only in this object's list and never saved with the document.
        highlights.add(h);
        return h;
      }

      @Override
      public Highlight[] getHighlights() {
        return highlights.toArray(new Highlight[0]);
      }

      @Override
      public void removeHighlight(Highlight highlight) {
        // The anonymous highlight keeps Object's equals, so only the very object that addHighlight
        // returned is removed.
        highlights.remove(highlight);
      }

      @Override
      public void removeAllHighlights() {
        highlights.clear();
      }
    };
  }

  @Override
  public AuthorPersistentHighlighter getPersistentHighlighter() {
    // Comments and tracked changes are owned by the controller, so every call reaches the same
    // highlighter.
    return controller.getPersistentHighlighter();
  }

  @Override
  public ExtensionsBundle getExtensionsBundle() {
    return extensionsBundle;
  }

  @Override
  public boolean isModified() {
    return modified;
  }

  @Override
  public void setModified(boolean modified) {
    this.modified = modified;
  }

  @Override
  public UnsavedContentReferenceManager getUnsavedContentReferenceManager() {
    // This is null until setUnsavedContentReferenceManager is called.
    return unsavedContentReferenceManager;
  }

  public void setUnsavedContentReferenceManager(UnsavedContentReferenceManager manager) {
    this.unsavedContentReferenceManager = manager;
  }

  /** The document's XML as it is now (with its change tracking and comments), in its encoding. */
  @Override
  public InputStream createContentInputStream() {
    // Serializes the whole document on every call. The bytes are in the document's declared
    // encoding, and Charset.forName throws if that name is not known to the runtime.
    DocumentImpl doc = (DocumentImpl) controller.getAuthorDocumentNode();
    String xml = DocumentSerializer.serialize(doc, doc.getDocumentSupport().getSerializationInfo(doc), false);
    return new ByteArrayInputStream(xml.getBytes(Charset.forName(doc.getEncoding())));
  }
  @Override
  public ro.dalvetec.ecss.css.Styles getStyles(AuthorNode node) {
    // No style sheet is applied by this editor, so every node has the initial CSS display value.
    return new ro.dalvetec.ecss.css.Styles("inline");
  }
}
