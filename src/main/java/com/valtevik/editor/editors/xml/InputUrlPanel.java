package com.valtevik.editor.editors.xml;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.workspace.api.standalone.ui.urlpanel.InputUrlComponentProvider;

/**
 * SWT URL input: a combo holding the URLs chosen before under a history key and a button that
 * browses for a local file. Text without a URL scheme is taken as a file path. Subclasses hear of
 * edits through {@link #urlModified()} and of browsed files through {@link #urlSelected(String)}.
 */
public class InputUrlPanel extends Composite {

  private final Combo combo;
  /**
   * May be null when no history is kept.
   */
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
    // A read-only combo lets the user only choose among the history entries.
    combo = new Combo(this, readOnly ? SWT.READ_ONLY : SWT.DROP_DOWN);
    combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // The history is read once here; URLs remembered later do not appear in this combo's list.
    combo.setItems(InputUrlComponentProvider.readHistory(historyKey).toArray(new String[0]));
    // SWT also fires Modify when the text is set in code, so urlModified runs after urlSelected as
    // well.
    combo.addModifyListener(e -> urlModified());
    Button browse = new Button(this, SWT.PUSH);
    browse.setText("Browse...");
    browse.addListener(SWT.Selection, e -> {
      String path;
      if (chooseDirectory) {
        path = new DirectoryDialog(getShell()).open();
      } else {
        FileDialog dialog = new FileDialog(getShell(), saveMode ? SWT.SAVE : SWT.OPEN);
        // All given filters form one entry, e.g. "*.png" and "*.gif" give "*.png;*.gif", followed
        // by "*.*".
        dialog.setFilterExtensions(new String[] {String.join(";", extFilters), "*.*"});
        path = dialog.open();
      }
      // The dialogs return null when cancelled, and then the input is left as it was.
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
    // Setting the text triggers urlModified through the modify listener.
    combo.setText(url);
    InputUrlComponentProvider.remember(historyKey, url);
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
    return InputUrlComponentProvider.toUrl(getSelectedURLText());
  }
}
