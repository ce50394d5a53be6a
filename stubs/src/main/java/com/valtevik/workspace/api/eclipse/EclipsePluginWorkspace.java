package com.valtevik.workspace.api.eclipse;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.exml.workspace.api.images.ImageUtilities;

/**
 * STAND-IN for the Eclipse workbench, the host that hands its plugin workspace to the SWT dialogs
 * of the editor plugin. The workbench cannot be had here; this stand-in gives a shell as the
 * parent of the dialogs, shows errors in a message box and, having no image renderers of its own
 * (the workbench's CGM renderer), answers every format with none.
 */
public class EclipsePluginWorkspace {

  private final Shell shell;

  /**
   * @param shell The workbench window.
   */
  public EclipsePluginWorkspace(Shell shell) {
    this.shell = shell;
  }

  /**
   * @return The workbench window (an SWT Shell).
   */
  public Object getParentFrame() {
    return shell;
  }

  /**
   * @param message Shown in an error box.
   */
  public void showErrorMessage(String message) {
    MessageDialog.openError(shell, "Error", message);
  }

  /**
   * @return Image utilities with no renderer for any format.
   */
  public ImageUtilities getImageUtilities() {
    return extension -> null;
  }
}
