/*
 * Opens a non-blocking SettingsButtonDialog whose two settings hooks only record their calls.
 * Buttons are pressed by sending Selection events to the widgets returned by JFace's protected
 * Dialog.getButton, which is reached through reflection. Pressing Cancel must close the dialog and
 * leave getShell null.
 */
package com.valtevik.editor.contentpanel.documentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The settings buttons of the dialog call the import and export hooks; Close closes.
 */
public class SettingsButtonDialogTest {

  @Test
  public void buttonsCallHooks() throws Exception {
    Shell shell = new Shell(Display.getDefault());
    List<String> calls = new ArrayList<>();
    SettingsButtonDialog dialog = new SettingsButtonDialog(shell, false, true) {
      @Override
      protected void onExportSettings() {
        calls.add("export");
      }

      @Override
      protected void onImportSettings() {
        calls.add("import");
      }
    };
    // Without this, open would run the event loop and would not return until the dialog closed.
    dialog.setBlockOnOpen(false);
    dialog.open();
    try {
      assertEquals("Export settings...", getText(dialog, SettingsButtonDialog.EXPORT_BUTTON_ID));
      press(dialog, SettingsButtonDialog.EXPORT_BUTTON_ID);
      press(dialog, SettingsButtonDialog.IMPORT_BUTTON_ID);
      assertEquals("[export, import]", calls.toString());
      press(dialog, IDialogConstants.CANCEL_ID);
      assertNull(dialog.getShell());
    } finally {
      shell.dispose();
    }
  }

  private static String getText(SettingsButtonDialog d, int id) throws Exception {
    return button(d, id).getText();
  }

  private static void press(SettingsButtonDialog d, int id) throws Exception {
    // An empty Selection event reaches the button's listeners as a click would, without any real
    // input.
    button(d, id).notifyListeners(SWT.Selection, new Event());
  }

  private static org.eclipse.swt.widgets.Button button(SettingsButtonDialog d, int id) throws Exception {
    // getButton is protected in Dialog, so it is looked up on that class and made accessible.
    java.lang.reflect.Method m = org.eclipse.jface.dialogs.Dialog.class.getDeclaredMethod("getButton", int.class);
    m.setAccessible(true);
    return (org.eclipse.swt.widgets.Button) m.invoke(d, id);
  }
}
