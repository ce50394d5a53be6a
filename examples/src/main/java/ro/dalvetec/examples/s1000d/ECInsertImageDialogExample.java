package ro.dalvetec.examples.s1000d;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.valtevik.workspace.api.eclipse.EclipsePluginWorkspace;

import ro.dalvetec.ecss.dita.ImageInfo;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.s1000d.image.ECInsertImageDialog;

/**
 * Opens the SWT insert-image dialog as the Eclipse plugin's S1000D insert-graphic action does:
 * with the editor's author access and the workbench's plugin workspace (here its stand-in), whose
 * window is the parent. Prints what the dialog returns.
 */
public class ECInsertImageDialogExample {

  public static void main(String[] args) {
    Display display = new Display();
    // This shell is the window the workspace gives the dialog as its parent.
    Shell workbenchWindow = new Shell(display);
    workbenchWindow.setText("Workbench");
    workbenchWindow.setSize(300, 200);
    workbenchWindow.open();
    EclipsePluginWorkspace workspace = new EclipsePluginWorkspace(workbenchWindow);
    AuthorAccess authorAccess = new ExampleAuthorAccess(workspace::showErrorMessage);
    ImageInfo result = new ECInsertImageDialog(authorAccess, workspace).showChooser();
    // A null result is reported as a cancel.
    System.out.println("Result: " + (result == null ? "null (cancelled)" : result.getProperties()));
    // The display is disposed before System.exit, which then ends the program whatever other
    // threads remain.
    display.dispose();
    System.exit(0);
  }
}
