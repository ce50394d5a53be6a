package ro.dalvetec.examples.s1000d;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ro.dalvetec.ecss.dita.ImageInfo;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.s1000d.image.SAInsertImageDialog;
import ro.dalvetec.exml.workspace.api.PluginWorkspace;
import ro.dalvetec.exml.workspace.api.images.ImageUtilities;

/**
 * Opens the Swing insert-image dialog as the desktop application's S1000D insert-graphic action
 * does: with the editor's author access and the application workspace, whose main window is the
 * parent. Prints what the dialog returns.
 */
public class SAInsertImageDialogExample {

  public static void main(String[] args) throws Exception {
    JFrame mainWindow = new JFrame("Author App");
    mainWindow.setSize(300, 200);
    mainWindow.setVisible(true);
    PluginWorkspace workspace = new PluginWorkspace() {
      @Override
      public Object getParentFrame() {
        return mainWindow;
      }

      @Override
      public void showErrorMessage(String message) {
        // The message is also printed so it shows in the console; the modal dialog then blocks
        // until dismissed.
        System.out.println("Error shown: " + message);
        JOptionPane.showMessageDialog(mainWindow, message, "Error", JOptionPane.ERROR_MESSAGE);
      }

      @Override
      public ImageUtilities getImageUtilities() {
        // This host has no renderer of its own (such as one for CGM).
        return extension -> null;
      }
    };
    AuthorAccess authorAccess = new ExampleAuthorAccess(workspace::showErrorMessage);
    // The dialog is built and shown on the event dispatch thread; main waits, so the result prints
    // before the window is disposed.
    SwingUtilities.invokeAndWait(() -> {
      ImageInfo result = new SAInsertImageDialog(authorAccess, workspace).showChooser();
      System.out.println("Result: " + (result == null ? "null (cancelled)" : result.getProperties()));
    });
    mainWindow.dispose();
    // System.exit ends the program even if Swing threads are still alive.
    System.exit(0);
  }
}
