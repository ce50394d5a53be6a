package com.valtevik.editor.contentpanel.documentation;

import com.valtevik.editor.swtutil.BaseDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Base class for a dialog with an Import, Export button in the bottom bar.
 */
public abstract class SettingsButtonDialog extends BaseDialog {
  /**
   * Import button identifier.
   */
  public static final int IMPORT_BUTTON_ID = IDialogConstants.CLIENT_ID + 1;
  /**
   * Export button identifier.
   */
  public static final int EXPORT_BUTTON_ID = IDialogConstants.CLIENT_ID + 2;

  /**
   * Constructor.
   * 
   * @param parentShell Parent shell.
   * @param modal <code>true</code> if the dialog is modal, <code>false</code> otherwise.
   */
  public SettingsButtonDialog(Shell parentShell, boolean modal, boolean resizable) {
    super(parentShell, modal, resizable);
  }

  /**
   * Initialize the buttons from the button bar.
   * 
   * @param parent Button bar composite.
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // First make the parent take all available space.
    GridData gd = (GridData) parent.getLayoutData();
    // The button bar is stretched to full width so the left group and the right group can sit at
    // opposite ends.
    gd.horizontalAlignment = SWT.FILL;
    gd.grabExcessHorizontalSpace = true;

    // Add left side buttons.
    Composite leftSide = new Composite(parent, SWT.NONE);
    GridLayout grid = new GridLayout();
    grid.marginHeight = 0;
    grid.marginWidth = 0;
    grid.verticalSpacing = 0;

    // Set the layout.
    leftSide.setLayout(grid);

    GridLayout layout = (GridLayout) parent.getLayout();
    layout.makeColumnsEqualWidth = false;
    // Every composite or label added to the button bar needs one more column, or the grid would
    // wrap it onto a new row.
    layout.numColumns++;

    // Add the export button
    this.createButton(leftSide, EXPORT_BUTTON_ID, messages.getString("Export_settings"), false);
    // Add the import button
    this.createButton(leftSide, IMPORT_BUTTON_ID, messages.getString("Import_settings"), false);

    ((GridLayout) parent.getLayout()).numColumns++;

    // This label grabs the extra horizontal space, pushing Generate and Close to the right; its
    // minimum width is 4 dialog units.
    Label label = new Label(parent, SWT.NONE);

    GridData gd2 = new GridData(SWT.FILL, SWT.NONE, true, false);
    gd2.minimumWidth = convertHorizontalDLUsToPixels(4);

    label.setLayoutData(gd2);

    layout = (GridLayout) parent.getLayout();
    layout.numColumns++;
    Composite rightSide = new Composite(parent, SWT.NONE);
    // The same GridLayout object is reused for rightSide, so these lines set the same values again
    // on it.
    grid.marginHeight = 0;
    grid.marginWidth = 0;
    grid.verticalSpacing = 0;
    rightSide.setLayout(grid);

    // Add at first button.
    createButton(rightSide, IDialogConstants.OK_ID, messages.getString("Generate"), true);
    this.createButton(rightSide, IDialogConstants.CANCEL_ID, messages.getString("Close"), false);
  }

  @Override
  protected void buttonPressed(final int buttonId) {
    // The base handling runs first for every button; Import and Export are then dispatched to the
    // subclasses.
    super.buttonPressed(buttonId);
    if (IMPORT_BUTTON_ID == buttonId) {
      this.onImportSettings();
    } else if (EXPORT_BUTTON_ID == buttonId) {
      this.onExportSettings();
    }
  }

  /**
   * Call after the Export settings button was pressed.
   * 
   */
  protected abstract void onExportSettings();

  /**
   * Call after the Import settings button was pressed.
   *
   */
  protected abstract void onImportSettings();
}
