/*
 * Declares what an editing page must offer its editor: loading content from a reader, undo,
 * printing and revert, status and selection updates, actions, menus and toolbars, and bookmarks
 * and anchors for positions. PageView implements it as a Swing panel.
 */
package ro.dalvetec.exml.editor;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;

import ro.dalvetec.content.ContentReader;
import ro.dalvetec.document.DocumentMessage;
import ro.dalvetec.exml.editor.xmleditor.XmlEditorListener;
import ro.dalvetec.ui.application.ActionMenu;
import ro.dalvetec.ui.filter.ActionFilter;
import ro.dalvetec.ui.segment.SegmentLayout;

/**
 * One editing mode (page) of an editor, such as Text.
 */
public interface ContentPage {

  String getModeName();

  String getLabelKey();

  String getPageLabel();

  void prepareRelease();

  void release();

  void clearUndo();

  boolean canUndo();

  /** Undoes the last edit. */
  void undo();

  void print(boolean showDialog);

  void revert();

  /**
   * @param forSave True when the content is read to be written out.
   */
  ContentReader getContentReader(boolean forSave);

  /**
   * The options carry the pretty-print and new-document flags that LoadOptions exposes; reading
   * the content can throw IOException.
   */
  void load(URL url, Reader content, LoadOptions options) throws IOException;

  void loadFinished();

  void setActive(boolean active);

  void setStale(boolean stale);

  void setSelectionVisible(boolean visible);

  void stopEditing();

  void showMessage(DocumentMessage message, boolean select, boolean scroll);

  int getCaretOffset();

  void fillDocumentInfo(LinkedHashMap info);

  /**
   * Finds one of the page's actions by a category and a tag. The actions in this document pass
   * categories such as "File" and "Document" to EditorAction.
   */
  AbstractAction findAction(String category, String tag);

  List getActions();

  void applyFilter(ActionFilter filter);

  void addMenu(ActionMenu menu);

  SegmentLayout getToolbar(String className);

  ModificationMarks getMarks(int index);

  MarkerList getMarkers();

  URL[] getUrls();

  boolean needsStateRestore();

  boolean needsReload();

  boolean isLoaded();

  boolean isModeSupported(String mode);

  void setModeSet(int modeSet);

  XmlEditorListener getXmlEditorListener();

  Anchor getAnchor();

  /**
   * Takes an Anchor from getAnchor, which keeps pointing at the same place after edits, so the
   * view can return to it.
   */
  void scrollTo(Anchor anchor);

  void focusEditor();

  /** @return The bookmarks by name; the values are MarkLocations. */
  Map getBookmarks();

  void removeAllBookMarks();

  void addBookmark(String name, Anchor anchor);

  void refreshStatus();

  void resetSelection();

  void refreshModified();

  void clearErrors();

  void replaceContent(Reader content);

  /**
   * Throws BadLocationException, the Swing text exception for a position outside the document;
   * setModified says whether the insertion marks the document as changed.
   */
  Object insertText(DocumentMessage message, String text, StyleSet styles, boolean setModified)
      throws BadLocationException;

  void applyStyle(String styleName);

  void setPageProperty(String name, Object value);
}
