/*
 * Drives the SWT insert-image dialog through its own widgets. showChooser blocks in the dialog's
 * event loop until it closes, so each test first schedules its steps with whenOpen. On the
 * dialog's event loop, whenOpen finds the widgets with collect, runs fill, polls ready and then
 * runs finish, usually pressing Insert or Cancel. The texts are, in tree order, title, width,
 * height and scale, and units.get(0) is the width unit.
 */
package ro.dalvetec.ecss.extensions.s1000d.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valtevik.editor.editors.xml.InputUrlPanel;
import com.valtevik.workspace.api.eclipse.EclipsePluginWorkspace;

import ro.dalvetec.ecss.dita.ImageInfo;

/**
 * The SWT insert-image dialog, driven as a user would from the SWT event loop (needs a display:
 * xvfb-run).
 */
public class ECInsertImageDialogTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Receives the messages from both the author access and the workspace, so one list shows every
   * error the dialog reported.
   */
  private final List<String> errors = new ArrayList<>();
  private Display display;
  private Shell workbench;
  private ECInsertImageDialog dialog;
  private Combo url;
  private final List<Text> texts = new ArrayList<>();
  private final List<Combo> units = new ArrayList<>();
  private Label preview;
  private Button insert;
  private Button cancel;

  @Before
  public void setUp() {
    // Skips, rather than fails, when no display is available.
    Assume.assumeFalse(GraphicsEnvironment.isHeadless());
    display = Display.getDefault();
    workbench = new Shell(display);
    // The workspace adds error messages to the list instead of showing them.
    dialog = new ECInsertImageDialog(DialogFixtures.authorAccess(errors), new EclipsePluginWorkspace(workbench) {
      @Override
      public void showErrorMessage(String message) {
        errors.add(message);
      }
    });
  }

  @After
  public void tearDown() {
    // Null when the assumption skipped the test before the shell was made.
    if (workbench != null) {
      workbench.dispose();
    }
  }

  /**
   * Walks the widget tree depth first. The combo inside the URL panel is the location and other
   * combos are unit choosers; texts are kept in tree order, the label in the "Preview" group is
   * the preview, and buttons are told by their text. Matched widgets are not searched further;
   * each call appends, so it must run once per test.
   */
  private void collect(Composite c) {
    for (Control child : c.getChildren()) {
      if (child instanceof Combo) {
        if (c instanceof InputUrlPanel) {
          url = (Combo) child;
        } else {
          units.add((Combo) child);
        }
      } else if (child instanceof Text) {
        texts.add((Text) child);
      } else if (child instanceof Label && c instanceof Group && "Preview".equals(((Group) c).getText())) {
        preview = (Label) child;
      } else if (child instanceof Button && "Insert".equals(((Button) child).getText())) {
        insert = (Button) child;
      } else if (child instanceof Button && "Cancel".equals(((Button) child).getText())) {
        cancel = (Button) child;
      } else if (child instanceof Composite) {
        collect((Composite) child);
      }
    }
  }

  /** Runs the steps in the dialog's event loop once it is open, each when its condition holds. */
  private void whenOpen(Runnable fill, BooleanSupplier ready, Runnable finish) {
    // Deadline of 10 seconds: past it finish runs anyway, so the dialog closes and showChooser
    // returns instead of waiting forever.
    long end = System.currentTimeMillis() + 10000;
    // The first tick after 300 ms gives the dialog time to open; every tick runs on the UI thread
    // inside the dialog's loop.
    display.timerExec(300, new Runnable() {
      boolean filled;

      @Override
      public void run() {
        // fill runs once; later ticks only poll ready, every 100 ms.
        if (!filled) {
          collect(dialog.getShell());
          fill.run();
          filled = true;
        }
        if (ready.getAsBoolean() || System.currentTimeMillis() > end) {
          finish.run();
        } else {
          display.timerExec(100, this);
        }
      }
    });
  }

  /** Types into a field at its end, one keystroke at a time; the field's check may veto each. */
  private static void type(Text field, String text) {
    for (char c : text.toCharArray()) {
      // Caret to the end so each character is appended; insert passes through the field's verify
      // listeners, so typing "12a.5" into the width leaves "12.5" once the letter is refused.
      field.setSelection(field.getCharCount());
      field.insert(String.valueOf(c));
    }
  }

  private void press(Button button) {
    // Fires the selection listeners directly, as a click would, without a mouse.
    button.notifyListeners(SWT.Selection, new Event());
  }

  @Test
  public void previewsThePngAndReturnsTheValuesTyped() throws Exception {
    String png = DialogFixtures.png(tmp.getRoot()).getPath();
    List<Boolean> scaleEnabled = new ArrayList<>();
    // Scheduled before showChooser, which does not return until the dialog closes.
    whenOpen(() -> {
      url.setText(png);
      type(texts.get(0), "Pump assembly");
      type(texts.get(1), "12a.5");
      // Index 1 of the width unit is cm here, giving "12.5cm"; the untouched height unit leaves
      // "3[pt]".
      units.get(0).select(1);
      type(texts.get(2), "3");
      // Read once width and height are typed, while still inside the event loop.
      scaleEnabled.add(texts.get(3).isEnabled());
    }, () -> preview.getImage() != null, () -> press(insert));
    ImageInfo info = dialog.showChooser();
    assertFalse("scale is off while a size is given", scaleEnabled.get(0));
    assertEquals("12.5cm", info.getProperties().get("width"));
    assertEquals("3[pt]", info.getProperties().get("height"));
    assertEquals("Pump assembly", info.getProperties().get("title"));
    // The typed path comes back as a file URL.
    assertEquals(new java.io.File(png).toURI().toURL().toString(), info.getProperties().get("url"));
    assertTrue(errors.isEmpty());
  }

  @Test
  public void badScaleIsRefusedAndCancelGivesNull() throws Exception {
    String png = DialogFixtures.png(tmp.getRoot()).getPath();
    List<Boolean> open = new ArrayList<>();
    whenOpen(() -> {
      url.setText(png);
      // 20000 passes the keystroke check but exceeds 10000, so only Insert refuses it; ready is
      // true at once, so Cancel follows on the first tick.
      type(texts.get(3), "20000");
      press(insert);
      // Checked right after the refused Insert, before Cancel closes the shell.
      open.add(!dialog.getShell().isDisposed());
    }, () -> true, () -> press(cancel));
    assertNull(dialog.showChooser());
    assertEquals(List.of("The scale must be a whole number from 1 to 10000."), errors);
    assertTrue("the dialog stays open after a bad number", open.get(0));
  }

  @Test
  public void aNewPreviewReleasesTheOneItReplaces() throws Exception {
    String png = DialogFixtures.png(tmp.getRoot()).getPath();
    String other = DialogFixtures.png(tmp.newFolder()).getPath();
    List<Image> shown = new ArrayList<>();
    // Once a first preview appears, the location switches to a second file of the same picture;
    // ready holds when two different images have been seen.
    whenOpen(() -> url.setText(png), () -> {
      if (preview.getImage() != null && !shown.contains(preview.getImage())) {
        shown.add(preview.getImage());
        url.setText(other);
      }
      return shown.size() == 2;
    }, () -> press(cancel));
    dialog.showChooser();
    // Replacing the preview must dispose the old SWT image, whose native resources are freed only
    // by dispose.
    assertTrue("the first preview is released", shown.get(0).isDisposed());
  }

  @Test
  public void aMalformedLocationShowsItsMessageInThePreview() throws Exception {
    List<String> shown = new ArrayList<>();
    // The 1.5 s wait starts before the dialog opens; the unknown "nosuch:" scheme makes the
    // location malformed, and the preview label then shows the message as text.
    long settled = System.currentTimeMillis() + 1500;
    whenOpen(() -> url.setText("nosuch:figure.png"), () -> System.currentTimeMillis() > settled, () -> {
      shown.add(preview.getText());
      press(cancel);
    });
    dialog.showChooser();
    assertEquals(List.of("You must specify a valid URL. {0}"), shown);
  }

  @Test
  public void insertStopsThePendingPreviewAndItsWorker() throws Exception {
    String png = DialogFixtures.png(tmp.getRoot()).getPath();
    String other = DialogFixtures.png(tmp.newFolder()).getPath();
    // Threads alive before the test, so only workers it started are checked later.
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    whenOpen(() -> url.setText(png), () -> preview.getImage() != null, () -> {
      // A new location is typed and Insert pressed within the preview's 250 ms delay.
      url.setText(other);
      press(insert);
    });
    assertNotNull(dialog.showChooser());
    // Keeps dispatching events for 600 ms after the dialog closed, longer than the preview delay,
    // so a timer left pending would fire now.
    for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end;) {
      if (!display.readAndDispatch()) {
        Thread.sleep(10);
      }
    }
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      // "pool-" is the name prefix of threads from the default executor thread factory; each new
      // one gets up to 2 s to end.
      if (!before.contains(t) && t.getName().startsWith("pool-")) {
        t.join(2000);
        assertFalse("preview worker still running: " + t.getName(), t.isAlive());
      }
    }
  }
}
