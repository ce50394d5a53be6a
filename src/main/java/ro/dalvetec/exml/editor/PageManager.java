/*
 * Moves a document between its URL and the editor panel. open reads the bytes, picks an encoding
 * and loads the text. The save methods write the text through write(). Both paths record the text
 * in storedContent, and isModified compares the panel's current text with it. checkSave asks the
 * user before a modified document is left, and move saves elsewhere and then deletes the old local
 * file.
 */
package ro.dalvetec.exml.editor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.content.ReadOnlyFileException;
import ro.dalvetec.content.StringContent;
import ro.dalvetec.exml.Translator;
import ro.dalvetec.exml.TranslatorFactory;
import ro.dalvetec.exml.editor.host.EditorPanelHost;
import ro.dalvetec.exml.editor.xmleditor.prettyprint.PrettyPrinter;
import ro.dalvetec.ui.application.Dialogs;
import ro.dalvetec.util.ReadOnlyChecker;
import ro.dalvetec.xml.encoding.EncodingDetector;

/**
 * Reads an editor's document from its URL and writes it back, in the document's encoding.
 */
public class PageManager {

  private static final Translator messages = TranslatorFactory.getTranslator();

  private final EditorPanel panel;
  private final EditorManager manager;
  private final PrettyPrinter prettyPrinter = new PrettyPrinter();
  private final List<EditorExtension> extensions = new ArrayList<EditorExtension>();
  /**
   * When false, write throws SaveException before anything is written, so save, saveAs, saveTo and
   * move all fail.
   */
  private boolean saveEnabled = true;
  /** The content as last read or written; null before a document is read. */
  private String storedContent;

  public PageManager(EditorPanel panel, EditorPanelHost host, EditorManager manager) {
    this.panel = panel;
    this.manager = manager;
  }

  /**
   * Reads the document (in the encoding its byte order mark or XML declaration gives, else
   * UTF-8) into the editor, which then holds it unmodified.
   */
  public void open(URL url, URLConnection connection, boolean addToHistory, boolean forceFirstView)
      throws IOException {
    // Uses the caller's connection when given, so an already opened connection is not opened
    // again.
    if (connection == null) {
      connection = url.openConnection();
    }
    byte[] bytes;
    try (InputStream in = connection.getInputStream()) {
      // The whole document is read into memory, because the encoding is chosen from its first
      // bytes before decoding.
      bytes = in.readAllBytes();
    }
    String encoding = "UTF-8";
    int skip = 0;
    // UTF-8 byte order mark: the encoding stays UTF-8, and the three mark bytes are skipped so
    // they do not appear in the text.
    if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
      skip = 3;
    } else if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) {
      encoding = "UTF-16BE";
      skip = 2;
    } else if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) {
      encoding = "UTF-16LE";
      skip = 2;
    } else {
      // No byte order mark: at most the first 200 bytes, read one character per byte as
      // ISO-8859-1, go to the detector. A 50-byte file passes all 50.
      encoding = EncodingDetector.detectEncoding(
          new StringReader(new String(bytes, 0, Math.min(200, bytes.length), StandardCharsets.ISO_8859_1)), null);
    }
    // An encoding name the platform does not support makes this throw
    // UnsupportedEncodingException, an IOException.
    String text = new String(bytes, skip, bytes.length - skip, encoding);
    panel.setDocumentUrl(url);
    panel.loadContent(new StringReader(text), url);
    // The edit state is reset and storedContent is taken from the panel after loading, so
    // isModified compares against the text the page now holds, not the raw bytes.
    panel.setEditState(0);
    storedContent = panel.getTextContent();
    panel.getFileState().updateTimestamp(url);
  }

  /**
   * @return True when the content differs from the one last read or written.
   */
  public boolean isModified() {
    // Before any read or write, or with no page, the document counts as unmodified.
    if (storedContent == null || panel.getCurrentPage() == null) {
      return false;
    }
    try {
      return !storedContent.equals(panel.getTextContent());
    } catch (IOException e) {
      // Content that cannot be read counts as modified, so checkSave asks instead of dropping it.
      return true;
    }
  }

  /**
   * Asks whether to save a modified document.
   * @return True when the editor may go on (saved, or changes dropped).
   */
  public boolean checkSave(boolean showDialog) {
    // With showDialog false, a modified document is passed without saving.
    if (!isModified() || !showDialog) {
      return true;
    }
    int answer = Dialogs.showOptionDialog(messages.getMessage("Save_changes") + " " + panel.getDocumentName() + "?",
        messages.getMessage("Save"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    if (answer == JOptionPane.YES_OPTION) {
      panel.saveQuietly();
      // Yes goes on only if the quiet save made the content match storedContent; a failed save
      // keeps the editor where it is.
      return !isModified();
    }
    // No drops the changes and goes on; Cancel or closing the dialog returns false.
    return answer == JOptionPane.NO_OPTION;
  }

  public SaveResult save() throws IOException, SaveException {
    URL url = panel.getUrl();
    // A document that was never saved has no URL, so the user is asked for a target.
    if (url == null) {
      return saveAs();
    }
    if (ReadOnlyChecker.isReadOnly(url)) {
      throw new ReadOnlyFileException(messages.getMessage("Resource_marked_read_only") + ": " + url);
    }
    write(url);
    // The URL is unchanged; the result only brings the editor's state up to date.
    return result(url);
  }

  /** Asks the user where to save, then saves there. */
  public SaveResult saveAs() throws IOException, SaveException {
    URL url = chooseTarget();
    return saveTo(url);
  }

  public SaveResult saveTo(URL url) throws IOException, SaveException {
    write(url);
    // The URL changes only after the write succeeded, so a failed save leaves the editor on its
    // old URL.
    panel.setDocumentUrl(url);
    return result(url);
  }

  /** Saves the document where the user chooses and deletes it from its old place. */
  public SaveResult move() throws IOException, SaveException {
    URL old = panel.getUrl();
    SaveResult result = saveAs();
    // The old file is deleted only when it is local and differs from the new target. A failed
    // delete throws after the new copy was written, leaving the document in both places.
    if (old != null && "file".equals(old.getProtocol()) && !old.equals(result.getUrl())) {
      File f = new File(old.getPath());
      if (!f.delete()) {
        throw new IOException("Could not delete " + f);
      }
    }
    return result;
  }

  private URL chooseTarget() throws SaveException, IOException {
    JFileChooser chooser = new JFileChooser();
    if (panel.getUrl() != null && "file".equals(panel.getUrl().getProtocol())) {
      chooser.setSelectedFile(new File(panel.getUrl().getPath()));
    }
    if (chooser.showSaveDialog(panel) != JFileChooser.APPROVE_OPTION) {
      // Cancelling the chooser surfaces as SaveException, so callers treat it like a refused save.
      throw new SaveException(messages.getMessage("Operation_canceled_by_user"));
    }
    return URLUtil.correct(chooser.getSelectedFile());
  }

  /** Writes the content in the encoding it declares (UTF-8 when none). */
  private void write(URL url) throws IOException, SaveException {
    if (!saveEnabled) {
      throw new SaveException(messages.getMessage("Save_disabled"));
    }
    String content = panel.getTextContent();
    // The encoding is taken from the text's own declaration, so the bytes match what the document
    // declares.
    String encoding = EncodingDetector.detectEncoding(new StringContent(content), null);
    // The content is encoded into memory first, so an error in writeContent leaves the target
    // untouched.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    Writer w = new OutputStreamWriter(bytes, encoding);
    panel.writeContent(w, url, encoding);
    // Closing flushes the encoder's buffered bytes before the array is taken.
    w.close();
    // Local files are written directly; other URLs get the bytes through an output connection.
    if ("file".equals(url.getProtocol())) {
      java.nio.file.Files.write(new File(url.getPath()).toPath(), bytes.toByteArray());
    } else {
      URLConnection c = url.openConnection();
      c.setDoOutput(true);
      try (OutputStream out = URLUtil.openOutputStream(c)) {
        out.write(bytes.toByteArray());
      }
    }
    // storedContent is updated only after the bytes reached the target.
    storedContent = content;
    panel.getFileState().updateTimestamp(url);
  }

  private SaveResult result(final URL url) {
    return new SaveResult() {
      public boolean apply(EditorPanel editor) {
        editor.setEditState(0);
        editor.commit();
        // False tells the caller, per SaveResult, that the editor's state was not handled already.
        return false;
      }

      public URL getUrl() {
        return url;
      }
    };
  }

  public PrettyPrinter getPrettyPrinter() {
    return prettyPrinter;
  }

  public void setSaveEnabled(boolean enabled) {
    this.saveEnabled = enabled;
  }

  /** @return Null: local and URL documents hold no server lock state. */
  public LockState getLockState() {
    return null;
  }

  public void addExtension(EditorExtension extension) {
    extensions.add(extension);
  }

  public void removeExtension(EditorExtension extension) {
    extensions.remove(extension);
  }
}
