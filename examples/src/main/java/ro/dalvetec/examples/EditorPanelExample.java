/*
 * Builds a Swing window that edits the file named by the first argument in an XML editor panel.
 * All setup runs on the event dispatch thread through invokeAndWait. The manager and the panel are
 * linked both ways and the panel is initialized. The menu bar then gets a File menu made of those
 * of the panel's file actions it finds, followed by the panel's own menus. The file is opened only
 * once the frame is visible, and the manager refreshes the panel afterwards, whether or not the
 * open succeeded.
 */
package ro.dalvetec.examples;

import java.awt.BorderLayout;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorManagerImpl;
import ro.dalvetec.exml.editor.EditorPanel;
import ro.dalvetec.exml.editor.text.TextPage;

/**
 * Opens the editor panel in a window on a file, as the desktop program does:
 * {@code java ro.dalvetec.examples.EditorPanelExample FILE}. The File menu saves, reloads and
 * reverts.
 */
public class EditorPanelExample {

  /** The desktop program's XML editor, reduced to what the panel asks of a concrete editor. */
  static class XmlEditorPanel extends EditorPanel {
    private static final long serialVersionUID = 1L;

    XmlEditorPanel(JFrame frame, EditorManager manager) {
      super(frame, manager, "text/xml", null, null);
    }

    public String getSupportedType() {
      return "xml";
    }

    public String getDefaultContent() {
      return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>${caret}</root>\n";
    }

    /**
     * Switches editing on the default page's text editor only.
     */
    public void setEditingEnabled(boolean enabled) {
      getDefaultPage().getTextEditor().setEditable(enabled);
    }

    /**
     * Ignores the page given and always selects the Text mode.
     */
    public void setModeSelected(int page) {
      setMode("Text", false);
    }

    public void setSpecialMode(int page) {
      setMode("Text", false);
    }

    protected TextPage createDefaultPage() {
      return new TextPage(this);
    }
  }

  public static void main(String[] args) throws Exception {
    // With no argument this throws ArrayIndexOutOfBoundsException before any window is made.
    final File file = new File(args[0]);
    SwingUtilities.invokeAndWait(() -> {
      JFrame frame = new JFrame();
      EditorManagerImpl manager = new EditorManagerImpl();
      XmlEditorPanel panel = new XmlEditorPanel(frame, manager);
      // The manager keeps the panel and also listens to it; both links are made before initialize.
      manager.addEditor(panel);
      panel.addListener(manager);
      panel.initialize();
      frame.getContentPane().add(panel, BorderLayout.CENTER);
      JMenuBar bar = new JMenuBar();
      // The program's own File menu, made of the panel's file actions.
      JMenu fileMenu = new JMenu("File");
      // Encoding is looked up in the Document category and every other tag in File. Tags with no
      // action are skipped, so the menu holds only what the panel provides.
      for (String tag : new String[] {"Open", "Save", "Save_as", "Reload", "Revert", "Encoding", "Close", "Exit"}) {
        if (panel.findAction(tag.equals("Encoding") ? "Document" : "File", tag) != null) {
          fileMenu.add(panel.findAction(tag.equals("Encoding") ? "Document" : "File", tag));
        }
      }
      bar.add(fileMenu);
      // Each element is cast to JMenu, so an element of another type throws ClassCastException
      // here.
      for (Object menu : (List<?>) panel.getActions()) {
        bar.add((JMenu) menu);
      }
      frame.setJMenuBar(bar);
      frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      frame.setSize(720, 480);
      frame.setVisible(true);
      try {
        // A MalformedURLException from correct is also an IOException, so it is caught below, and
        // the window stays open either way.
        panel.open(URLUtil.correct(file));
      } catch (java.io.IOException e) {
        System.err.println("Cannot open " + file + ": " + e);
      }
      manager.refreshEditor(panel);
    });
  }
}
