package ro.dalvetec.exml.editor.text;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Position;
import javax.swing.undo.UndoManager;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import ro.dalvetec.content.ContentReader;
import ro.dalvetec.content.EncodingUtil;
import ro.dalvetec.content.StringContent;
import ro.dalvetec.document.DocumentMessage;
import ro.dalvetec.exml.MessageDialogs;
import ro.dalvetec.exml.Translator;
import ro.dalvetec.exml.TranslatorFactory;
import ro.dalvetec.exml.editor.Anchor;
import ro.dalvetec.exml.editor.EditorPanel;
import ro.dalvetec.exml.editor.LoadOptions;
import ro.dalvetec.exml.editor.MarkerList;
import ro.dalvetec.exml.editor.ModificationMarks;
import ro.dalvetec.exml.editor.PageView;
import ro.dalvetec.exml.editor.StyleSet;
import ro.dalvetec.exml.editor.projecteditingstate.MarkLocation;
import ro.dalvetec.exml.editor.xmleditor.XmlEditorListener;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrintException;
import ro.dalvetec.exml.options.OptionsManager;
import ro.dalvetec.ui.Icons;
import ro.dalvetec.ui.application.ActionMenu;
import ro.dalvetec.ui.application.actions.EditorAction;
import ro.dalvetec.ui.filter.ActionFilter;
import ro.dalvetec.ui.segment.SegmentLayout;

/**
 * The Text mode: the document as plain text in a text area, with undo, bookmarks and the
 * positions of validation messages.
 */
public class TextPage extends PageView {

  private static final long serialVersionUID = 1L;

  private static final Translator messages = TranslatorFactory.getTranslator();

  /** A position in the text that moves with edits. */
  private static class TextAnchor implements Anchor {
    /**
     * A Swing Position shifts with inserts and removals before it, so an anchor keeps pointing at
     * the same text after edits.
     */
    final Position position;

    TextAnchor(Position position) {
      this.position = position;
    }
  }

  private final EditorPanel panel;
  private final TextEditor editor = new TextEditor();
  private final UndoManager undo = new UndoManager();
  /**
   * Keeps insertion order. A bookmark added under an existing name replaces that location in
   * place.
   */
  private final Map<String, MarkLocation> bookmarks = new LinkedHashMap<String, MarkLocation>();
  private final JPopupMenu popup = new JPopupMenu();
  /**
   * Handles returned by the highlighter, kept so clearErrors removes exactly the highlights that
   * showMessage added.
   */
  private final List<Object> errorHighlights = new ArrayList<Object>();
  private URL url;
  private boolean loaded;
  private boolean stale;
  /** Set while content is put in by the program, not typed. */
  private boolean loading;

  public TextPage(EditorPanel panel) {
    setLayout(new BorderLayout());
    this.panel = panel;
    add(new JScrollPane(editor), BorderLayout.CENTER);
    editor.setComponentPopupMenu(popup);
    editor.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        edited(e);
      }

      public void removeUpdate(DocumentEvent e) {
        edited(e);
      }

      public void changedUpdate(DocumentEvent e) {
        // attribute changes are no edits of plain text
      }
    });
    // Edits made while loading are neither recorded for undo nor passed to the panel, so text set
    // by the program cannot be undone.
    editor.getDocument().addUndoableEditListener(e -> {
      if (!loading) {
        undo.addEdit(e.getEdit());
        TextPage.this.panel.undoableEditHappened(e);
      }
    });
  }

  private void edited(DocumentEvent e) {
    // Typed edits reach the panel only while the edit state model is tracking.
    if (!loading && panel.getEditStateModel().isTracking()) {
      panel.onPageEdited(this, true, e.getOffset(), e.getLength());
    }
  }

  public TextEditor getTextEditor() {
    return editor;
  }

  /**
   * Formats XML content with the indent of the options.
   * @throws PrettyPrintException When the content is not well-formed XML.
   */
  public String prettyPrint(Reader content) throws PrettyPrintException {
    try {
      // The JDK's own transformer, whichever other is on the class path: it reads indent-amount.
      Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      // The indent amount comes from the options and is set as a string output property.
      t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
          String.valueOf(OptionsManager.getInstance().getInteger("editor.indent.size.v9.2")));
      StringWriter out = new StringWriter();
      t.transform(new StreamSource(content), new StreamResult(out));
      return out.toString();
    } catch (TransformerException e) {
      throw new PrettyPrintException(e.getMessage(), e);
    }
  }

  public String getModeName() {
    return "Text";
  }

  public String getLabelKey() {
    return "Text";
  }

  public String getPageLabel() {
    return messages.getMessage(getLabelKey());
  }

  public Icon getIcon() {
    return Icons.getIcon("/images/Empty16.gif");
  }

  public String getToolTip() {
    return messages.getMessage(getLabelKey());
  }

  public void beforeOpen() {
    editor.setEditable(false);
  }

  public void afterOpen(boolean stored, URL url) {
    if (stored) {
      // The URL is replaced only when the document was stored; otherwise the one from load stays.
      this.url = url;
    }
    refreshModified();
  }

  public void prepareRelease() {
    editor.getCaret().setVisible(false);
  }

  public void release() {
    // Goes through setText, so clearing is not reported as an edit or recorded for undo.
    setText("");
    undo.discardAllEdits();
    bookmarks.clear();
    loaded = false;
  }

  public void clearUndo() {
    undo.discardAllEdits();
  }

  public boolean canUndo() {
    return undo.canUndo();
  }

  public void undo() {
    if (undo.canUndo()) {
      undo.undo();
    }
  }

  public void print(boolean showDialog) {
    try {
      // Prints interactively with no header or footer. A printer failure is shown as an error, not
      // thrown.
      editor.print(null, null, showDialog, null, null, true);
    } catch (PrinterException e) {
      MessageDialogs.getInstance().showError(e.getMessage());
    }
  }

  /** Reads the document again from its URL, dropping the edits. */
  public void revert() {
    try {
      // The panel reloads from its own URL; an IOException is shown to the user instead of being
      // thrown.
      panel.openAndLoad(panel.getUrl(), null, false, false);
    } catch (IOException e) {
      MessageDialogs.getInstance().showError(e.getMessage());
    }
  }

  public ContentReader getContentReader(boolean forSave) {
    return new StringContent(editor.getText());
  }

  public void load(URL url, Reader content, LoadOptions options) throws IOException {
    String text = EncodingUtil.readAll(content).toString();
    if (options.isPrettyPrint()) {
      try {
        text = prettyPrint(new StringReader(text));
      } catch (PrettyPrintException e) {
        // not well-formed: shown as it is
      }
    }
    // Order matters: the text is set under the loading flag, the caret moves to the start, and
    // then the undo history of the earlier content is dropped.
    setText(text);
    editor.setCaretPosition(0);
    undo.discardAllEdits();
    this.url = url;
    // After a load, needsReload is false until setStale(true) or release.
    loaded = true;
    stale = false;
  }

  private void setText(String text) {
    loading = true;
    try {
      editor.setText(text);
    } finally {
      loading = false;
    }
  }

  public void loadFinished() {
    refreshModified();
  }

  public void setActive(boolean active) {
    if (active) {
      focusEditor();
    }
  }

  public void setStale(boolean stale) {
    this.stale = stale;
  }

  public void setSelectionVisible(boolean visible) {
    editor.getCaret().setSelectionVisible(visible);
  }

  public void stopEditing() {
    // Text is edited in place: there is no pending edit to finish.
  }

  /** Moves to the message's line, marks it and selects it when asked. */
  public void showMessage(DocumentMessage message, boolean select, boolean scroll) {
    if (message.getLine() < 1 || message.getLine() > editor.getLineCount()) {
      return;
    }
    try {
      int start = editor.getLineStartOffset(message.getLine() - 1);
      int end = editor.getLineEndOffset(message.getLine() - 1);
      // Each call adds a highlight that stays until clearErrors, even when the same line is shown
      // again.
      errorHighlights.add(editor.getHighlighter().addHighlight(start, end,
          new DefaultHighlighter.DefaultHighlightPainter(new Color(255, 200, 200))));
      if (select) {
        editor.select(start, end);
      } else if (scroll) {
        editor.setCaretPosition(start);
      }
    } catch (BadLocationException e) {
      // the line is inside the text
    }
  }

  public int getCaretOffset() {
    return editor.getCaretPosition();
  }

  public void fillDocumentInfo(LinkedHashMap info) {
    info.put(messages.getMessage("Lines"), String.valueOf(editor.getLineCount()));
  }

  public AbstractAction findAction(String category, String tag) {
    // Every action must be an EditorAction or the cast throws. With no match, null is returned.
    for (Object a : getActions()) {
      EditorAction action = (EditorAction) a;
      if (tag.equals(action.getTag()) && category.equals(action.getCategory())) {
        return action;
      }
    }
    return null;
  }

  /** @return The actions of this page: the text page adds none to the editor's. */
  public List getActions() {
    return new ArrayList<Object>();
  }

  public void applyFilter(ActionFilter filter) {
    // the page has no actions of its own to filter
  }

  /** Adds the menu to the text's context menu. */
  public void addMenu(ActionMenu menu) {
    popup.add(menu);
  }

  /** @return No toolbar: the text page has none. */
  public SegmentLayout getToolbar(String className) {
    return null;
  }

  /** @return No marks: the text page does not track changes. */
  public ModificationMarks getMarks(int index) {
    return null;
  }

  /** @return No markers: the text page shows none. */
  public MarkerList getMarkers() {
    return null;
  }

  public URL[] getUrls() {
    // Never null: an empty array when no URL is known.
    return url == null ? new URL[0] : new URL[] {url};
  }

  public boolean needsStateRestore() {
    return false;
  }

  public boolean needsReload() {
    return !loaded || stale;
  }

  public boolean isLoaded() {
    return loaded;
  }

  public boolean isModeSupported(String mode) {
    return getModeName().equals(mode);
  }

  public void setModeSet(int modeSet) {
    // the text page is in every mode set
  }

  /** @return None: the text page does not follow the XML structure. */
  public XmlEditorListener getXmlEditorListener() {
    return null;
  }

  public Anchor getAnchor() {
    try {
      // The position moves with later edits, unlike a plain offset.
      return new TextAnchor(editor.getDocument().createPosition(editor.getCaretPosition()));
    } catch (BadLocationException e) {
      return null;
    }
  }

  public void scrollTo(Anchor anchor) {
    if (anchor instanceof TextAnchor) {
      // Anchors from other pages are ignored. The stored offset is clamped to the current length.
      editor.setCaretOffset(((TextAnchor) anchor).position.getOffset());
    }
  }

  public void focusEditor() {
    editor.requestFocusInWindow();
  }

  public Map getBookmarks() {
    // The live map: changes made by callers change this page's bookmarks.
    return bookmarks;
  }

  public void removeAllBookMarks() {
    bookmarks.clear();
  }

  public void addBookmark(String name, Anchor anchor) {
    bookmarks.put(name, new MarkLocation(anchor));
  }

  public void refreshStatus() {
    refreshModified();
  }

  public void resetSelection() {
    editor.select(editor.getCaretPosition(), editor.getCaretPosition());
  }

  /** Lets the text be edited unless the document is read-only and may not be edited. */
  public void refreshModified() {
    // beforeOpen makes the text read-only. This call, from afterOpen, loadFinished and
    // refreshStatus, decides editability again.
    editor.setEditable(!panel.isEditingBlocked());
  }

  public void clearErrors() {
    for (Object h : errorHighlights) {
      editor.getHighlighter().removeHighlight(h);
    }
    errorHighlights.clear();
  }

  public void replaceContent(Reader content) {
    try {
      // Unlike load, this does not set the loading flag, so the replacement is passed to the panel
      // and recorded for undo.
      editor.setText(EncodingUtil.readAll(content).toString());
    } catch (IOException e) {
      MessageDialogs.getInstance().showError(e.getMessage());
    }
  }

  /**
   * Inserts the text at the start of the message's line, or at the caret without a message.
   * @return The offset of the inserted text.
   */
  public Object insertText(DocumentMessage message, String text, StyleSet styles, boolean setModified)
      throws BadLocationException {
    // Message lines are 1-based, and a line past the end throws BadLocationException to the
    // caller. A null message or a line below 1 uses the caret.
    int offset = message != null && message.getLine() > 0
        ? editor.getLineStartOffset(message.getLine() - 1) : editor.getCaretPosition();
    // With setModified false, the insert is not reported or recorded for undo. The flag is cleared
    // in finally either way.
    loading = !setModified;
    try {
      editor.getDocument().insertString(offset, text, null);
    } finally {
      loading = false;
    }
    return Integer.valueOf(offset);
  }

  /** Applies "bold", "italic" or "plain" to the text's font. */
  public void applyStyle(String styleName) {
    // Any other name, including null, gives plain. deriveFont keeps the current family and size.
    int style = "bold".equals(styleName) ? java.awt.Font.BOLD
        : "italic".equals(styleName) ? java.awt.Font.ITALIC : java.awt.Font.PLAIN;
    editor.setFont(editor.getFont().deriveFont(style));
  }

  public void setPageProperty(String name, Object value) {
    editor.putClientProperty(name, value);
  }
}
