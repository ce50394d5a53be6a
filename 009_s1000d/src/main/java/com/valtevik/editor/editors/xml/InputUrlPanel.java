package com.valtevik.editor.editors.xml;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

import ro.dalvetec.basic.util.URLUtil;

/**
 * SWT URL input: a combo holding the URLs chosen before under a history key and a button that
 * browses for a local file. Text without a URL scheme is taken as a file path. Subclasses hear of
 * edits through {@link #urlModified()} and of browsed files through {@link #urlSelected(String)}.
 */
public class InputUrlPanel extends Composite {

  private static final Pattern URL_SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]+:.*");
  private static final int HISTORY_SIZE = 10;

  private final Combo combo;
  private final String historyKey;

  /**
   * @param parent          The parent.
   * @param historyKey      Key under which the URLs chosen are remembered, null for none.
   * @param extFilters      File dialog filters such as "*.png".
   * @param saveMode        true to browse for a file to save.
   * @param chooseDirectory true to browse for a directory.
   * @param readOnly        true if URLs may not be typed.
   */
  public InputUrlPanel(Composite parent, String historyKey, String[] extFilters, boolean saveMode,
      boolean chooseDirectory, boolean readOnly) {
    super(parent, SWT.NONE);
    this.historyKey = historyKey;
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    setLayout(layout);
    combo = new Combo(this, readOnly ? SWT.READ_ONLY : SWT.DROP_DOWN);
    combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    combo.setItems(readHistory().toArray(new String[0]));
    combo.addModifyListener(e -> urlModified());
    Button browse = new Button(this, SWT.PUSH);
    browse.setText("Browse...");
    browse.addListener(SWT.Selection, e -> {
      String path;
      if (chooseDirectory) {
        path = new DirectoryDialog(getShell()).open();
      } else {
        FileDialog dialog = new FileDialog(getShell(), saveMode ? SWT.SAVE : SWT.OPEN);
        dialog.setFilterExtensions(new String[] {String.join(";", extFilters), "*.*"});
        path = dialog.open();
      }
      if (path != null) {
        try {
          urlSelected(URLUtil.correct(new File(path)).toString());
        } catch (MalformedURLException ex) {
          // A local file always has a URL.
        }
      }
    });
  }

  /**
   * Called when the text is edited.
   */
  public void urlModified() {
  }

  /**
   * Called when a URL is chosen by browsing: puts it in the input and remembers it.
   *
   * @param url The chosen URL.
   */
  public void urlSelected(String url) {
    combo.setText(url);
    remember(url);
  }

  /**
   * @return The text typed or chosen.
   */
  public String getSelectedURLText() {
    return combo.getText();
  }

  /**
   * @return The URL of the text, null if the text is blank.
   * @throws MalformedURLException if the text names an unknown protocol or is no URL.
   */
  public URL getSelectedUrl() throws MalformedURLException {
    String text = getSelectedURLText().trim();
    if (text.isEmpty()) {
      return null;
    }
    if (URL_SCHEME.matcher(text).matches()) {
      return new URL(text);
    }
    return URLUtil.correct(new File(text));
  }

  private List<String> readHistory() {
    List<String> history = new ArrayList<>();
    if (historyKey != null) {
      for (String url : Preferences.userNodeForPackage(InputUrlPanel.class).get(historyKey, "").split("\n")) {
        if (!url.isEmpty()) {
          history.add(url);
        }
      }
    }
    return history;
  }

  private void remember(String url) {
    if (historyKey != null) {
      Set<String> history = new LinkedHashSet<>();
      history.add(url);
      history.addAll(readHistory());
      List<String> kept = new ArrayList<>(history).subList(0, Math.min(HISTORY_SIZE, history.size()));
      Preferences.userNodeForPackage(InputUrlPanel.class).put(historyKey, String.join("\n", kept));
    }
  }
}
