/*
 * Each test gets a fresh panel, registered with a manager and initialized, plus a file on disk
 * that declares ISO-8859-1 and holds a non-ASCII letter. The tests call the panel as the desktop
 * program would: they open a URL, edit through the text page's document, then save, revert, reload
 * or open another document. They check the content, the modified flag, the edit state, the save
 * action and the name. The lock tests hold no assertions and pass when none of the lock, unlock or
 * prepareSave calls throws.
 */
package ro.dalvetec.exml.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.rules.TemporaryFolder;

import ro.dalvetec.exml.editor.text.TextPage;

/**
 * Opens, edits, saves and reloads documents in the panel, as the desktop program does.
 */
public class EditorPanelTest {

  /**
   * Answers the panel's subclass methods with fixed values, so no mode switching or confirmation
   * dialog comes up.
   */
  static class XmlPanel extends EditorPanel {
    private static final long serialVersionUID = 1L;

    XmlPanel(EditorManager manager) {
      super((JFrame) null, manager, "text/xml", null, null);
    }

    public String getSupportedType() { return "xml"; }
    public String getDefaultContent() { return "<a>${caret}</a>"; }
    public void setEditingEnabled(boolean enabled) { }
    public void setModeSelected(int page) { }
    public void setSpecialMode(int page) { }
    protected TextPage createDefaultPage() { return new TextPage(this); }
    /** The user answers yes. */
    protected boolean confirmRevert() { return true; }
  }

  /** A modal dialog would wait for a user: fail instead. */
  @Rule
  public Timeout timeout = Timeout.seconds(20);

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private EditorManagerImpl manager;
  private XmlPanel panel;
  private File file;
  private URL url;

  /**
   * The accented letter is one byte in ISO-8859-1 and two in UTF-8, so the bytes on disk show
   * which encoding was used to write.
   */
  private static final String DOC = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<notes>Caf\u00e9</notes>\n";

  @Before
  public void openPanel() throws Exception {
    file = tmp.newFile("notes.xml");
    Files.write(file.toPath(), DOC.getBytes(StandardCharsets.ISO_8859_1));
    url = file.toURI().toURL();
    manager = new EditorManagerImpl();
    panel = new XmlPanel(manager);
    manager.addEditor(panel);
    panel.initialize();
  }

  @Test
  public void openEditSaveReload() throws Exception {
    panel.open(url);
    assertEquals(DOC, panel.getTextContent());
    assertFalse(panel.isModified());
    assertFalse(panel.saveAction.isEnabled());

    // The text equals DOC after opening, so the index of the end tag in DOC is also its offset in
    // the editor's document.
    panel.getDefaultPage().getTextEditor().getDocument().insertString(DOC.indexOf("</notes>"), " cr\u00e8me", null);
    assertTrue(panel.isModified());
    // One unsaved edit leaves the edit state at 1, and the save action becomes enabled.
    assertEquals(1, panel.getEditState());
    assertTrue(panel.saveAction.isEnabled());

    // Saving to the file it came from returns the panel's own URL and clears the modified flag.
    assertEquals(panel.getUrl(), panel.saveDocument());
    assertFalse(panel.isModified());
    // written in the encoding the document declares
    assertEquals(DOC.replace("</notes>", " cr\u00e8me</notes>"),
        new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));

    // Changing the file on disk and loading it again replaces the edited text with what is on
    // disk.
    Files.write(file.toPath(), DOC.replace("Caf", "Th").getBytes(StandardCharsets.ISO_8859_1));
    panel.openAndLoad(url, null, false, false);
    assertEquals(DOC.replace("Caf", "Th"), panel.getTextContent());
    // The name follows the edit state on the event thread.
    javax.swing.SwingUtilities.invokeAndWait(() -> { });
    assertEquals("notes.xml", panel.getDocumentName());
  }

  @Test
  public void revertDropsTheEdits() throws Exception {
    panel.open(url);
    panel.getDefaultPage().getTextEditor().getDocument().insertString(DOC.indexOf("</notes>"), " au lait", null);
    // confirmRevert answers yes, so the revert goes ahead without a dialog and the text returns to
    // what is on disk.
    panel.revert();
    assertEquals(DOC, panel.getTextContent());
    assertFalse(panel.isModified());
  }

  @Test
  public void savingDisablesTheSaveAction() throws Exception {
    panel.open(url);
    panel.getDefaultPage().getTextEditor().getDocument().insertString(DOC.indexOf("</notes>"), " au lait", null);
    panel.saveDocument();
    assertEquals(0, panel.getEditState());
    assertFalse(panel.saveAction.isEnabled());
  }

  @Test
  public void openingAnotherDocumentReleasesTheLockOfTheFirst() throws Exception {
    URL other = tmp.newFile("other.xml").toURI().toURL();
    Files.write(new File(other.toURI()).toPath(), "<other/>".getBytes(StandardCharsets.UTF_8));
    panel.open(url);
    panel.open(other);
    // Taking and dropping the lock on the first URL from here is the check that the panel no
    // longer holds it.
    LockManager.getInstance().lock(url);
    LockManager.getInstance().unlock(url);
    panel.prepareSave(false);
    LockManager.getInstance().lock(other);
    LockManager.getInstance().unlock(other);
  }

  @Test
  public void newDocumentReleasesTheLockOfTheFirst() throws Exception {
    URL first = new File(tmp.getRoot(), "new1.xml").toURI().toURL();
    panel.openNewDocument(first);
    panel.openNewDocument(new File(tmp.getRoot(), "new2.xml").toURI().toURL());
    LockManager.getInstance().lock(first);
    LockManager.getInstance().unlock(first);
    panel.prepareSave(false);
  }

  @Test
  public void selectionVisibility() throws Exception {
    panel.open(url);
    panel.setSelectionVisible(false);
    assertFalse(panel.getDefaultPage().getTextEditor().getCaret().isSelectionVisible());
    panel.setSelectionVisible(true);
    assertTrue(panel.getDefaultPage().getTextEditor().getCaret().isSelectionVisible());
  }

  @Test
  public void failedOpenKeepsNoLockAndNameMarksModified() throws Exception {
    URL missing = new File(tmp.getRoot(), "missing.xml").toURI().toURL();
    try {
      // A file that does not exist makes open throw FileNotFoundException, and its URL can still
      // be locked afterwards.
      panel.open(missing);
      org.junit.Assert.fail();
    } catch (java.io.FileNotFoundException e) {
      // the open fails
    }
    LockManager.getInstance().lock(missing);
    LockManager.getInstance().unlock(missing);
    // The mark is a trailing star: state 1 adds it and state 0 takes it away.
    assertEquals("a.xml*", EditorPanel.withModifiedMark("a.xml", 1));
    assertEquals("a.xml", EditorPanel.withModifiedMark("a.xml*", 0));
  }
}
