package ro.dalvetec.exml.workspace.api.standalone.ui.urlpanel;

import java.awt.BorderLayout;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.JTextComponent;

import ro.dalvetec.basic.util.URLUtil;

/**
 * A URL input: a label, an editable combo holding the URLs chosen before under a history key, and
 * a button that browses for a local file. Text without a URL scheme is taken as a file path.
 */
public class InputUrlComponentProvider {

  private static final Pattern URL_SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]+:.*");
  /**
   * remember keeps at most this many URLs under each history key.
   */
  private static final int HISTORY_SIZE = 10;

  private final JPanel panel = new JPanel(new BorderLayout(4, 0));
  private final JLabel label = new JLabel();
  private final JComboBox<String> combo = new JComboBox<>();
  private final List<InputUrlComponentChangeListener> listeners = new ArrayList<>();
  private final String historyKey;
  /**
   * True while setUrlText sets the text, so the document events fired by that setText are not
   * reported to listeners.
   */
  private boolean settingText;

  /**
   * Use {@link ro.dalvetec.exml.workspace.api.standalone.ui.OxygenUIComponentsFactory#createInputURLPanelProvider}.
   */
  public InputUrlComponentProvider(String[] extensions, String filesDescription, File startDirectory,
      boolean editable, String historyKey, LocalFileBrowseType browseType) {
    this.historyKey = historyKey;
    combo.setEditable(editable);
    for (String url : readHistory(historyKey)) {
      combo.addItem(url);
    }
    // Starts empty rather than showing the first remembered URL.
    combo.setSelectedItem("");
    JButton browse = new JButton("Browse...");
    browse.addActionListener(e -> {
      JFileChooser chooser = new JFileChooser(startDirectory);
      chooser.setFileFilter(new FileNameExtensionFilter(filesDescription, extensions));
      if (browseType == LocalFileBrowseType.OPEN_FILE
          && chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
        try {
          URL url = URLUtil.correct(chooser.getSelectedFile());
          // Through setUrlText, listeners are told urlModified before they get the urlSelected
          // below.
          setUrlText(url.toString());
          remember(url.toString());
          // Listeners are iterated over a copy, so one may add a listener while being told without
          // a ConcurrentModificationException.
          for (InputUrlComponentChangeListener l : new ArrayList<>(listeners)) {
            l.urlSelected(url);
          }
        } catch (MalformedURLException ex) {
          // A local file always has a URL.
        }
      }
    });
    getEditor().getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { fireModified(); }
      public void removeUpdate(DocumentEvent e) { fireModified(); }
      public void changedUpdate(DocumentEvent e) { fireModified(); }
    });
    panel.add(label, BorderLayout.WEST);
    panel.add(combo, BorderLayout.CENTER);
    panel.add(browse, BorderLayout.EAST);
  }

  private JTextComponent getEditor() {
    // The cast holds for the default Swing combo editor, whose component is a text field.
    return (JTextComponent) combo.getEditor().getEditorComponent();
  }

  private void fireModified() {
    if (!settingText) {
      for (InputUrlComponentChangeListener l : new ArrayList<>(listeners)) {
        l.urlModified();
      }
    }
  }

  /**
   * @param text The label before the input.
   */
  public void setUrlLabel(String text) {
    label.setText(text);
  }

  /**
   * @return The component to add to a window.
   */
  public JComponent getJComponent() {
    return panel;
  }

  /**
   * @param listener Told when the URL is edited or browsed for.
   */
  public void addChangeListener(InputUrlComponentChangeListener listener) {
    listeners.add(listener);
  }

  /**
   * @return The text typed or chosen.
   */
  public String getUrlText() {
    return getEditor().getText();
  }

  /**
   * @param text The new text; listeners are told as for an edit.
   */
  public void setUrlText(String text) {
    settingText = true;
    try {
      getEditor().setText(text);
    } finally {
      settingText = false;
    }
    // Exactly one urlModified is sent, whatever document events setText produced.
    fireModified();
  }

  /**
   * @return The URL of the text, null if the text is blank.
   * @throws MalformedURLException if the text names an unknown protocol or is no URL.
   */
  public URL getUrl() throws MalformedURLException {
    return toUrl(getUrlText());
  }

  /**
   * @param text A URL or a file path, as typed.
   * @return The URL of the text, null if the text is blank.
   * @throws MalformedURLException if the text names an unknown protocol or is no URL.
   */
  public static URL toUrl(String text) throws MalformedURLException {
    text = text.trim();
    if (text.isEmpty()) {
      return null;
    }
    if (URL_SCHEME.matcher(text).matches()) {
      return new URL(text);
    }
    return URLUtil.correct(new File(text));
  }

  /**
   * @param historyKey Key under which the URLs chosen are remembered, null for none.
   * @return The URLs remembered, the last chosen first.
   */
  public static List<String> readHistory(String historyKey) {
    List<String> history = new ArrayList<>();
    if (historyKey != null) {
      // The history is one preference string with the URLs joined by "\n". An unset key gives "",
      // whose single empty piece is dropped, so the list is empty.
      for (String url : Preferences.userNodeForPackage(InputUrlComponentProvider.class).get(historyKey, "").split("\n")) {
        if (!url.isEmpty()) {
          history.add(url);
        }
      }
    }
    return history;
  }

  /**
   * Remembers a URL chosen, first in the history kept under the key.
   * @param historyKey Key under which the URLs chosen are remembered, null for none.
   * @param url        The URL chosen.
   */
  public static void remember(String historyKey, String url) {
    if (historyKey != null) {
      // The new URL goes in first and the set drops its older copy, so remembering b in [a, b, c]
      // gives [b, a, c]. The list is then cut to HISTORY_SIZE.
      Set<String> history = new LinkedHashSet<>();
      history.add(url);
      history.addAll(readHistory(historyKey));
      List<String> kept = new ArrayList<>(history).subList(0, Math.min(HISTORY_SIZE, history.size()));
      Preferences.userNodeForPackage(InputUrlComponentProvider.class).put(historyKey, String.join("\n", kept));
    }
  }

  private void remember(String url) {
    remember(historyKey, url);
    if (historyKey != null) {
      // The combo only gains URLs it lacks. An existing entry keeps its place, unlike in the
      // stored history.
      if (((javax.swing.DefaultComboBoxModel<String>) combo.getModel()).getIndexOf(url) < 0) {
        combo.insertItemAt(url, 0);
      }
    }
  }
}
