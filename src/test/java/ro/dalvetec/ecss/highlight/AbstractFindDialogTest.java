/*
 * Drives a subclass of the find dialog on the event thread through an editor manager whose one
 * editor returns an Author page over the ReviewDocument component. The subclass records each entry
 * the dialog reports, so the test can read the order of matches. There are three finds: a first
 * find, a forward find, then a forward find that reaches the end and asks whether to wrap. A Swing
 * timer answers that question with yes. It can fire while the question is up because a modal
 * dialog keeps dispatching events on the same thread.
 */
package ro.dalvetec.ecss.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Window;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

import ro.dalvetec.ecss.component.AuthorComponent;
import ro.dalvetec.exml.editor.Editor;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorPage;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.AuthorPage;

/**
 * The find dialog base: a session for the selected Author page, found items in order, a wrap after
 * the question, the session gone on cancel.
 */
public class AbstractFindDialogTest {

  static class Dialog extends AbstractFindDialog {
    private static final long serialVersionUID = 1L;
    List<String> results;

    @Override
    protected void initUi() {
      results = new ArrayList<>();
    }

    @Override
    protected FindSession createFindSession(AuthorPage page) {
      // Every session searches for "milk", which appears, ignoring case, in the text of both
      // comments.
      return new FindSession(page.getAuthorComponent().getAuthorViewport(), this, "milk");
    }

    @Override
    protected void updateResult(PersistentHighlightEntry entry) {
      results.add(entry == null ? null : entry.getDescription());
    }
  }

  private static Editor editor(AuthorComponent component) {
    // A one-element array lets the editor return the page that is built after it, while the page
    // returns the editor.
    EditorPage[] page = new EditorPage[1];
    Editor editor = new Editor() {
      public URL getEditorLocation() {
        return null;
      }

      public String getContentType() {
        return "text/xml";
      }

      public Reader createReader() {
        return null;
      }

      public EditorPage getCurrentPage() {
        return page[0];
      }
    };
    page[0] = new AuthorPage() {
      public Editor getParentEditor() {
        return editor;
      }

      public AuthorComponent getAuthorComponent() {
        return component;
      }
    };
    return editor;
  }

  @Test
  public void findsInOrderWrapsAfterYesAndEndsOnCancel() throws Exception {
    ReviewDocument doc = new ReviewDocument();
    SwingUtilities.invokeAndWait(() -> {
      Dialog dialog = new Dialog();
      EditorManager editors = new EditorManager();
      dialog.setEditorManager(editors);
      editors.openEditor(editor(doc.component));
      // Cleared so that only the entries from the three finds below are counted.
      dialog.results.clear();
      dialog.findNextMatch(true);
      dialog.findWithDirection(true);
      Timer yes = new Timer(100, null);
      yes.addActionListener(e -> {
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
            && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
            ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.YES_OPTION);
            // Stopped after the first answer so that later dialogs are left alone.
            yes.stop();
          }
        }
      });
      yes.start();
      dialog.findWithDirection(true);
      // Two forward moves pass both comments, and the wrap starts again from the first one.
      assertEquals("[ana, bob, ana]", dialog.results.toString());
      dialog.doCancel();
      assertFalse(dialog.isVisible());
      assertNull(dialog.findSession);
      dialog.dispose();
    });
  }
}
