/*
 * Drives the Swing insert-image dialog from the test thread. setUp builds it on the event thread,
 * starts the blocking showChooser there with invokeLater, waits until it shows and then collects
 * the location editor and the text fields. Every widget access goes through invokeAndWait, and
 * showChooser's result reaches the test through result and closed once the dialog closes.
 */
package ro.dalvetec.ecss.extensions.s1000d.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ro.dalvetec.ecss.dita.ImageInfo;
import ro.dalvetec.exml.workspace.api.PluginWorkspace;
import ro.dalvetec.exml.workspace.api.images.ImageUtilities;

/**
 * The Swing insert-image dialog, driven as a user would (needs a display: xvfb-run).
 */
public class SAInsertImageDialogTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final List<String> errors = new ArrayList<>();
  private JFrame frame;
  private SAInsertImageDialog dialog;
  /**
   * Set on the event thread when showChooser returns; the latch opens then, so a test waits on it
   * before reading the result.
   */
  private final AtomicReference<ImageInfo> result = new AtomicReference<>();
  private final CountDownLatch closed = new CountDownLatch(1);
  private JTextComponent url;
  private List<JTextField> fields;

  @Before
  public void open() throws Exception {
    // Skips, rather than fails, when no display is available.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    SwingUtilities.invokeAndWait(() -> {
      frame = new JFrame();
      // Parents the dialog on the frame and adds error messages to the list; its image utilities
      // answer null for every extension.
      PluginWorkspace workspace = new PluginWorkspace() {
        public Object getParentFrame() {
          return frame;
        }

        public void showErrorMessage(String message) {
          errors.add(message);
        }

        public ImageUtilities getImageUtilities() {
          return extension -> null;
        }
      };
      dialog = new SAInsertImageDialog(DialogFixtures.authorAccess(errors), workspace);
    });
    // invokeLater, not invokeAndWait: showChooser returns only when the dialog closes, and setUp
    // must go on to let the tests drive it.
    SwingUtilities.invokeLater(() -> {
      result.set(dialog.showChooser());
      closed.countDown();
    });
    // Components are searched only once the dialog shows.
    waitFor(dialog::isShowing);
    SwingUtilities.invokeAndWait(() -> {
      fields = new ArrayList<>();
      collect(dialog.getContentPane());
    });
  }

  private void collect(Container c) {
    for (Component child : c.getComponents()) {
      // The editable combo is the location and its editor component takes the typed path; text
      // fields are kept in tree order: title, width, height, scale.
      if (child instanceof JComboBox && ((JComboBox<?>) child).isEditable()) {
        url = (JTextComponent) ((JComboBox<?>) child).getEditor().getEditorComponent();
      } else if (child instanceof JTextField) {
        fields.add((JTextField) child);
      } else if (child instanceof Container) {
        collect((Container) child);
      }
    }
  }

  @After
  public void close() throws Exception {
    if (frame != null) {
      SwingUtilities.invokeAndWait(() -> {
        // Disposes the dialog even if a test left it open; the frame goes last.
        dialog.dispose();
        frame.dispose();
      });
    }
  }

  /**
   * Polls every 50 ms for up to 10 s, then checks once more so a timeout fails with "timed out".
   */
  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    assertTrue("timed out", condition.getAsBoolean());
  }

  /** Types into a field through its document, as keystrokes do. */
  private static void type(JTextComponent field, String text) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (char c : text.toCharArray()) {
        // Caret to the end, then replaceSelection, so each character passes the field's document
        // checks one at a time.
        field.setCaretPosition(field.getDocument().getLength());
        field.replaceSelection(String.valueOf(c));
      }
    });
  }

  /**
   * Any label with an icon counts as the preview.
   */
  private boolean previewShown() {
    return previewLabel(dialog.getContentPane()) != null;
  }

  private static JLabel previewLabel(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JLabel && ((JLabel) child).getIcon() != null) {
        return (JLabel) child;
      }
      if (child instanceof Container) {
        JLabel l = previewLabel((Container) child);
        if (l != null) {
          return l;
        }
      }
    }
    return null;
  }

  @Test
  public void previewsThePngAndReturnsTheValuesTyped() throws Exception {
    String png = DialogFixtures.png(tmp.getRoot()).getPath();
    type(url, png);
    type(fields.get(0), "Pump assembly");
    // The letter is refused, leaving "12.5"; with the width unit untouched the result is
    // "12.5[pt]".
    type(fields.get(1), "12a.5");
    type(fields.get(2), "3");
    waitFor(this::previewShown);
    assertFalse("scale is off while a size is given", fields.get(3).isEnabled());
    SwingUtilities.invokeAndWait(() -> dialog.getOkButton().doClick());
    assertTrue(closed.await(10, TimeUnit.SECONDS));
    ImageInfo info = result.get();
    assertEquals("12.5[pt]", info.getProperties().get("width"));
    assertEquals("3[pt]", info.getProperties().get("height"));
    assertEquals("Pump assembly", info.getProperties().get("title"));
    assertEquals(new java.io.File(png).toURI().toURL().toString(), info.getProperties().get("url"));
    assertTrue(errors.isEmpty());
  }

  @Test
  public void badScaleIsRefusedAndCancelGivesNull() throws Exception {
    type(url, DialogFixtures.png(tmp.getRoot()).getPath());
    type(fields.get(3), "x0");
    // "x" is refused and "0" kept: digits only, yet outside 1 to 10000, so only OK catches it.
    assertEquals("0", fields.get(3).getText());
    SwingUtilities.invokeAndWait(() -> dialog.getOkButton().doClick());
    assertEquals(List.of("The scale must be a whole number from 1 to 10000."), errors);
    // The refused OK leaves the dialog open.
    assertTrue(dialog.isShowing());
    // Cancel makes showChooser return null and opens the latch.
    SwingUtilities.invokeAndWait(() -> dialog.doCancel());
    assertTrue(closed.await(10, TimeUnit.SECONDS));
    assertNull(result.get());
  }
}
