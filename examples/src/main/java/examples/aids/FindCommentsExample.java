/*
 * Opens an XML document with review items in an Author page, then drives a review find dialog and
 * the highlight helpers against it. Work runs in two passes on the Swing event thread, with a
 * pause between them. The first pass, open, parses the file and builds the component, the editor
 * and page stubs, the frame, an EditorManager and the dialog. It hands these to the second pass,
 * run, in an Object array with a fixed order. run finds a first match and then two more, answering
 * the wrap question through a timer. It then reads and removes the comment highlight at the caret
 * and prints what remains.
 */
package examples.aids;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import ro.dalvetec.ecss.component.AuthorAccessImpl;
import ro.dalvetec.ecss.component.AuthorComponent;
import ro.dalvetec.ecss.component.AuthorViewportComponent;
import ro.dalvetec.ecss.controller.DocumentController;
import ro.dalvetec.ecss.dom.DocumentImpl;
import ro.dalvetec.ecss.dom.builder.DocumentParser;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight.PersistentHighlightType;
import ro.dalvetec.ecss.highlight.AbstractFindDialog;
import ro.dalvetec.ecss.highlight.FindSession;
import ro.dalvetec.ecss.highlight.HighlightItem;
import ro.dalvetec.ecss.highlight.HighlightUtil;
import ro.dalvetec.ecss.highlight.PersistentHighlightEntry;
import ro.dalvetec.exml.editor.Editor;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.EditorPage;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.AuthorPage;

/**
 * Does the review panel's part: opens a document with comments and tracked changes in an Author
 * page, finds the review items matching a text with a find dialog built on
 * {@link AbstractFindDialog} (wrapping at the end after a Yes), and uses {@link HighlightUtil} on
 * the comment at the caret (its text, colour, the selection bounds, removing it).
 * Run under a display: xvfb-run -a java -cp ... examples.aids.FindCommentsExample OUT_DIR DOC.xml FILTER
 */
public class FindCommentsExample {

  /** The find dialog of the review panel. */
  static class FindReviewDialog extends AbstractFindDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Read by createFindSession, so the text it holds when a session is created is what that
     * session searches for; main sets it before the manager is given.
     */
    JTextField filter;
    JLabel result;

    /**
     * Next searches forward through the base class's findWithDirection(true), and Previous through
     * findPrevious.
     */
    @Override
    protected void initUi() {
      setTitle("Find in review");
      filter = new JTextField(18);
      result = new JLabel(" ");
      JButton next = new JButton("Next");
      next.addActionListener(e -> findWithDirection(true));
      JButton previous = new JButton("Previous");
      previous.addActionListener(e -> findPrevious());
      JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
      top.add(new JLabel("Find:"));
      top.add(filter);
      top.add(previous);
      top.add(next);
      getContentPane().add(top, BorderLayout.NORTH);
      getContentPane().add(result, BorderLayout.SOUTH);
      setBounds(40, 330, 560, 110);
    }

    /**
     * Returns null both before any find session exists and when the session has no current entry,
     * so callers must check it.
     */
    PersistentHighlightEntry current() {
      return findSession != null ? findSession.getCurrentEntry() : null;
    }

    @Override
    protected FindSession createFindSession(AuthorPage page) {
      // The session works on the page's Author viewport and reports back to this dialog through
      // updateResult.
      return new FindSession(page.getAuthorComponent().getAuthorViewport(), this, filter.getText());
    }

    @Override
    protected void updateResult(PersistentHighlightEntry entry) {
      // A null entry shows "No match"; otherwise, for example, COMMENT by reviewer: "check" on
      // 'the marked words', where the quoted comment text is left out when it is empty.
      String text = entry == null ? "No match"
          : entry.getType() + " by " + entry.getDescription() + (entry.getText().isEmpty() ? "" : ": \"" + entry.getText() + "\"")
              + " on '" + HighlightUtil.getHighlightText(findSession.getViewport(), entry, 20) + "'";
      result.setText(text);
      System.out.println("find result: " + text);
    }
  }

  public static void main(String[] args) throws Exception {
    File out = new File(args[0]);
    out.mkdirs();
    File xml = new File(args[1]);
    String filterText = args[2];
    // One-slot holder, because the lambda cannot assign a local variable; it carries open's result
    // array across to run.
    Object[] state = new Object[1];
    SwingUtilities.invokeAndWait(() -> state[0] = open(xml, filterText));
    // The dialog is shown; once it is active it has a find session for the Author page.
    Thread.sleep(1500);
    // Runnable cannot throw checked exceptions, so they are wrapped; invokeAndWait then reports
    // them as an InvocationTargetException on this thread.
    SwingUtilities.invokeAndWait(() -> {
      try {
        run(out, (Object[]) state[0]);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    // Ends the program even though the dialog and other windows may still hold the AWT threads
    // alive.
    System.exit(0);
  }

  /**
   * Any read or parse failure becomes an IllegalStateException, which invokeAndWait passes back to
   * main.
   */
  private static Object[] open(File xml, String filterText) {
    DocumentImpl doc;
    URL location;
    try (Reader r = new FileReader(xml)) {
      doc = DocumentParser.parse(r, xml.toURI().toString(), null, null, null, null, false, null, false);
      location = xml.toURI().toURL();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    DocumentController controller = new DocumentController(doc);
    AuthorComponent component = new AuthorComponent(new AuthorAccessImpl(controller, null, null, null));
    AuthorViewportComponent viewport = component.getAuthorViewport();
    // Holder so the editor's getCurrentPage can return the page, which itself refers back to the
    // editor and so is only created afterwards.
    AuthorPage[] page = new AuthorPage[1];
    Editor editor = new Editor() {
      public URL getEditorLocation() {
        return location;
      }

      public String getContentType() {
        return "text/xml";
      }

      public Reader createReader() throws java.io.IOException {
        return new FileReader(xml);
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
    JFrame frame = new JFrame("Review - " + xml.getName());
    frame.getContentPane().add(component);
    frame.setBounds(0, 0, 640, 320);
    frame.setVisible(true);
    EditorManager editors = new EditorManager();
    // The editor is registered before the dialog gets the manager, so the Author page is reachable
    // when the dialog looks for it.
    editors.openEditor(editor);

    FindReviewDialog dialog = new FindReviewDialog();
    dialog.filter.setText(filterText);
    dialog.setEditorManager(editors);
    // Order must match the casts at the start of run: doc, controller, viewport, dialog, frame.
    return new Object[] {doc, controller, viewport, dialog, frame};
  }

  private static void run(File out, Object[] state) throws Exception {
    DocumentImpl doc = (DocumentImpl) state[0];
    DocumentController controller = (DocumentController) state[1];
    AuthorViewportComponent viewport = (AuthorViewportComponent) state[2];
    FindReviewDialog dialog = (FindReviewDialog) state[3];
    JFrame frame = (JFrame) state[4];
    dialog.findNextMatch(true);
    shot(new File(out, "find-first.png"));
    // At the end (after the first match when it is the only one): the question is answered Yes, as a user would.
    Timer yes = new Timer(100, null);
    yes.addActionListener(e -> {
      for (Window w : Window.getWindows()) {
        // Matches a showing JDialog whose first content component is a JOptionPane, the shape
        // JOptionPane.createDialog builds.
        if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
            && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
          JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
          System.out.println("asked: " + pane.getMessage() + " -> Yes");
          // Setting the value makes the option pane's dialog close and return Yes to the code that
          // asked.
          pane.setValue(JOptionPane.YES_OPTION);
        }
      }
    });
    yes.start();
    dialog.findWithDirection(true);
    dialog.findWithDirection(true);
    // Stopped here so that later questions, such as none during cancel, are not answered
    // automatically.
    yes.stop();

    // The selection helpers on the comment found now (the caret in its text).
    PersistentHighlightEntry current = dialog.current();
    // No match was found, so nothing is left to inspect; the dialog and frame are closed before
    // returning.
    if (current == null) {
      dialog.doCancel();
      frame.dispose();
      return;
    }
    // Puts the caret two characters inside the entry, e.g. a comment starting at offset 40 gives
    // caret 42, so the helpers below see it at the caret.
    viewport.moveTo(current.getStartOffset() + 2);
    System.out.println("comment at caret: " + HighlightUtil.hasHighlights(viewport, PersistentHighlightType.COMMENT)
        + ", colour " + rgb(HighlightUtil.getHighlightColor(viewport, current)) + ", selection bounds "
        + Arrays.toString(HighlightUtil.getSelectionBounds(viewport)));
    // Checks that a filter made of the comment's own text in double quotes still matches the
    // entry, hence the negation.
    System.out.println("matches \"" + current.getText() + "\" quoted: "
        + !HighlightUtil.doesNotMatchFilter(current, "\"" + current.getText() + "\"", viewport));
    shot(new File(out, "find-wrapped.png"));
    HighlightUtil.removeHighlights(viewport, PersistentHighlightType.COMMENT);
    // Reports whether a comment is still at the caret, then counts the comment highlights left
    // over the whole document, from 0 to its length.
    System.out.println("after removing: comment at caret " + HighlightUtil.hasHighlights(viewport, PersistentHighlightType.COMMENT)
        + ", comments left " + controller.getHighlightManager().getHighlightModel()
            .getHighlights(0, doc.getLength(), PersistentHighlightType.COMMENT, false).size());
    // Lists each tracked insertion in the document with up to its highlighted text as
    // HighlightUtil reads it.
    for (HighlightItem item : controller.getHighlightManager().getHighlightModel().getHighlights(0, doc.getLength(),
        PersistentHighlightType.CHANGE_INSERT, false)) {
      System.out.println("insertion text: '" + HighlightUtil.getHighlightText(viewport, item, 40) + "'");
    }
    dialog.doCancel();
    System.out.println("dialog visible after cancel: " + dialog.isVisible());
    frame.dispose();
  }

  /**
   * Null-safe; for example, red 255, green 240 and blue 0 give "rgb(255,240,0)".
   */
  private static String rgb(ro.dalvetec.exml.view.graphics.Color c) {
    return c == null ? null : "rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
  }

  /**
   * Repaints every showing window before the capture. The 640 by 460 area from the screen's
   * top-left holds both the frame (0,0 to 640,320) and the dialog (40,330 to 600,440).
   */
  private static void shot(File f) throws Exception {
    for (Window w : Window.getWindows()) {
      if (w.isShowing()) {
        w.paintAll(w.getGraphics());
      }
    }
    ImageIO.write(new Robot().createScreenCapture(new Rectangle(0, 0, 640, 460)), "png", f);
    System.out.println("screenshot " + f);
  }
}
