package com.valtevik.editor.swtutil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.exml.EXMLResourceBoundle;
import ro.dalvetec.exml.MessageBundle;

/**
 * Base of the SWT dialogs: modal or not, resizable or not, with the message bundle.
 */
public abstract class BaseDialog extends Dialog {

  /**
   * The messages shown in the dialog.
   */
  protected MessageBundle messages = EXMLResourceBoundle.getResourceBundleInstance();

  /**
   * @param parentShell The parent shell.
   * @param modal <code>true</code> for a modal dialog.
   * @param resizable <code>true</code> for a resizable dialog.
   */
  public BaseDialog(Shell parentShell, boolean modal, boolean resizable) {
    super(parentShell);
    // Modal dialogs block the whole application; otherwise the dialog is modeless.
    int style = SWT.DIALOG_TRIM | (modal ? SWT.APPLICATION_MODAL : SWT.MODELESS);
    if (resizable) {
      style |= SWT.RESIZE | SWT.MAX;
    }
    // JFace reads the shell style only when the shell is created, so it is set here in the
    // constructor.
    setShellStyle(style);
  }
}
