/*
 * Drives three SWT aids of the schema editor in one shell and captures the screen after each step.
 * It exports a loaded schema as a diagram in four image formats and prints each file's first
 * bytes. It then opens an embedded text editor with a maxOccurs model three times: a valid value
 * committed with Enter, an invalid one dropped with Escape, and a proposal picked from the popup
 * before Enter. Last, it opens a settings dialog and presses its export, import and cancel
 * buttons. Every input is posted to the display as key events, and pump lets the event loop
 * process them between steps.
 */
package examples.aids;

import com.valtevik.editor.contentpanel.EmbeddedTextEditor;
import com.valtevik.editor.contentpanel.documentation.DiagramImageExporter;
import com.valtevik.editor.contentpanel.documentation.SettingsButtonDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import ro.dalvetec.xsd.SchemaModel;
import ro.dalvetec.xsd.editing.model.ValueItem;
import ro.dalvetec.xsd.editing.model.ValueModel;

/**
 * Does the part of the desktop schema editor for the SWT editing aids: exports a schema diagram to
 * image files, edits a value in place (Enter, Escape, a proposal) and opens a settings dialog.
 * Run under a display: xvfb-run -a java -cp ... examples.aids.SwtEditingAidsExample OUT_DIR SCHEMA.xsd
 */
public class SwtEditingAidsExample {

  /** The maxOccurs value of a particle, as the schema editor's caller gives it. */
  static class MaxOccursModel implements ValueModel {
    /**
     * May be null, in which case hasCurrentValue reports no current value.
     */
    private final String current;

    MaxOccursModel(String current) {
      this.current = current;
    }

    @Override
    public Collection getNamespaces() {
      return null;
    }

    @Override
    public boolean isValid(String text) {
      // Accepts "unbounded" or one or more digits: "3" passes, "many" and an empty text do not.
      return "unbounded".equals(text) || text.matches("\\d+");
    }

    @Override
    public boolean hasCurrentValue() {
      return current != null;
    }

    @Override
    public ValueItem getCurrentValue() {
      // Wraps the current text, including a null one.
      return new ValueItem(current);
    }

    @Override
    public ValueItem getDefaultValue() {
      return new ValueItem("1");
    }

    @Override
    public String toText(ValueItem item, boolean qualified) {
      // Writes the item's value the same way whether or not a qualified form is asked for.
      return String.valueOf(item.getValue());
    }

    @Override
    public Object convertValue(String text) {
      // Digits become an Integer, e.g. "3" gives 3; anything else, "unbounded" included, gives
      // null.
      return text.matches("\\d+") ? Integer.valueOf(text) : null;
    }

    @Override
    public boolean allowsMultipleValues() {
      return false;
    }

    @Override
    public List<ValueItem> getPossibleValues() {
      // The single proposal offered on Ctrl+Space.
      return Arrays.asList(new ValueItem("unbounded"));
    }
  }

  public static void main(String[] args) throws Exception {
    File out = new File(args[0]);
    out.mkdirs();
    File xsd = new File(args[1]);
    Display display = Display.getDefault();
    Shell shell = new Shell(display);
    shell.setText("Schema diagram");
    shell.setBounds(20, 20, 520, 300);
    shell.setLayout(new FillLayout(SWT.VERTICAL));
    Label valueLabel = new Label(shell, SWT.NONE);
    valueLabel.setText("maxOccurs = 1");
    Canvas diagram = new Canvas(shell, SWT.BORDER);
    shell.open();
    // Lets the shell open and paint before the exporter and editor use it.
    pump(display, 300);

    // 1. The diagram of the schema as images.
    DiagramImageExporter exporter = new DiagramImageExporter(shell);
    SchemaModel schema = SchemaModel.load(xsd);
    for (String format : new String[] {"svg", "png", "gif", "bmp"}) {
      File f = new File(out, "diagram." + format);
      exporter.generateImage(schema, format, f);
      // Takes the first 8 bytes; copyOf pads a shorter file with zero bytes, which then print as
      // dots.
      byte[] head = Arrays.copyOf(Files.readAllBytes(f.toPath()), 8);
      // ISO-8859-1 turns each byte into one character, so the printable ASCII range shows as is
      // and every other byte as a dot.
      System.out.println("export " + format + " -> " + f + " (" + f.length() + " bytes, starts "
          + new String(head, "ISO-8859-1").replaceAll("[^\\x20-\\x7e]", ".") + ")");
    }

    // 2. The value edited in place over the diagram node.
    EmbeddedTextEditor editor = new EmbeddedTextEditor(diagram);
    // Prints whether editing ended with a commit and whether focus loss caused it, plus the text
    // and its runtime class. Only a commit updates the label.
    editor.addListener((doCommit, fromFocus) -> {
      Object value = editor.getText();
      System.out.println("editingStopped(doCommit=" + doCommit + ", fromFocus=" + fromFocus + ") text="
          + value + " (" + value.getClass().getSimpleName() + ")");
      if (doCommit) {
        valueLabel.setText("maxOccurs = " + value);
      }
    });

    // First round: the current value "1", then "3" typed and Enter, which should change the label.
    show(display, editor, "1");
    type(display, "3");
    shot(display, new File(out, "ete-valid.png"));
    key(display, SWT.CR, '\r', 0);
    System.out.println("after Enter: label '" + valueLabel.getText() + "'");

    // Second round: "many" is not a valid maxOccurs, and Escape ends the edit without a commit.
    show(display, editor, "3");
    type(display, "many");
    shot(display, new File(out, "ete-invalid.png"));
    key(display, SWT.ESC, (char) 27, 0);
    System.out.println("after Escape: label '" + valueLabel.getText() + "'");

    show(display, editor, "3");
    // Typing "u" before Ctrl+Space gives the proposal list a prefix of "unbounded".
    type(display, "u");
    ctrlSpace(display, text(editor));
    pump(display, 500);
    shot(display, new File(out, "ete-proposals.png"));
    // The proposal is chosen as by a double click on it in the popup list.
    for (Shell popup : display.getShells()) {
      for (Control c : popup.getChildren()) {
        if (c instanceof org.eclipse.swt.widgets.Table && ((org.eclipse.swt.widgets.Table) c).getItemCount() > 0) {
          System.out.println("proposals: " + ((org.eclipse.swt.widgets.Table) c).getItem(0).getText());
          ((org.eclipse.swt.widgets.Table) c).setSelection(0);
          // DefaultSelection is the event a Table sends on a double click or Enter, so the first
          // item is taken as chosen.
          c.notifyListeners(SWT.DefaultSelection, new Event());
        }
      }
    }
    pump(display, 300);
    // The value has proposals, so the editor stays open after the choice; Enter commits.
    key(display, SWT.CR, '\r', 0);
    System.out.println("after choosing a proposal and Enter: label '" + valueLabel.getText() + "'");

    // 3. The settings dialog base, as an export dialog.
    SettingsButtonDialog dialog = new SettingsButtonDialog(shell, false, true) {
      @Override
      protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Output folder: " + out);
        return area;
      }

      @Override
      protected void onExportSettings() {
        System.out.println("onExportSettings");
      }

      @Override
      protected void onImportSettings() {
        System.out.println("onImportSettings");
      }

      @Override
      protected void okPressed() {
        System.out.println("Generate pressed");
        super.okPressed();
      }
    };
    // Without blocking, open returns at once and the code below can drive the dialog.
    dialog.setBlockOnOpen(false);
    dialog.open();
    pump(display, 500);
    shot(display, new File(out, "settings-dialog.png"));
    // Clicks the export and then the import button by sending Selection events, which should print
    // from the overridden handlers.
    for (int id : new int[] {SettingsButtonDialog.EXPORT_BUTTON_ID, SettingsButtonDialog.IMPORT_BUTTON_ID}) {
      Control b = findButton(dialog.getShell(), id);
      b.notifyListeners(SWT.Selection, new Event());
    }
    findButton(dialog.getShell(), org.eclipse.jface.dialogs.IDialogConstants.CANCEL_ID)
        .notifyListeners(SWT.Selection, new Event());
    // The JFace Window gives a null shell once the dialog is closed.
    System.out.println("dialog closed: " + (dialog.getShell() == null));
    shell.dispose();
    display.dispose();
  }

  /**
   * Depth-first search for the first Button whose widget data is the given id, the way JFace
   * dialog buttons carry their ids; it returns null when none matches.
   */
  private static Control findButton(Composite c, int id) {
    for (Control child : c.getChildren()) {
      if (child instanceof org.eclipse.swt.widgets.Button && Integer.valueOf(id).equals(child.getData())) {
        return child;
      }
      if (child instanceof Composite) {
        Control found = findButton((Composite) child, id);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static void show(Display display, EmbeddedTextEditor editor, String current) {
    // The editor's control is a StyledText; it gets fixed bounds and the focus so posted keys
    // reach it.
    StyledText text = (StyledText) editor.showEditor(new MaxOccursModel(current), false, true, true);
    text.setBounds(20, 20, 200, 24);
    text.setFocus();
    pump(display, 300);
  }

  private static StyledText text(EmbeddedTextEditor editor) {
    // Returns whichever control has the focus, which after show is the editor's StyledText.
    return (StyledText) Display.getDefault().getFocusControl();
  }

  /**
   * Ctrl+Space. The key press goes through the display; the release is handed to the widget
   * directly, because the X test input of Xvfb adds a mouse button bit to the key state and the
   * editor opens the proposals only on a plain Ctrl+Space.
   */
  private static void ctrlSpace(Display display, StyledText text) {
    post(display, SWT.KeyDown, SWT.CTRL, (char) 0);
    post(display, SWT.KeyDown, ' ', ' ');
    pump(display, 100);
    Event up = new Event();
    up.keyCode = ' ';
    up.character = ' ';
    up.stateMask = SWT.CTRL;
    text.notifyListeners(SWT.KeyUp, up);
    // The Ctrl release still goes through the display, after the space release handed to the
    // widget.
    post(display, SWT.KeyUp, SWT.CTRL, (char) 0);
    pump(display, 150);
  }

  private static void type(Display display, String s) {
    for (char c : s.toCharArray()) {
      // Key code and character are the same for plain characters, e.g. '3'.
      key(display, c, c, 0);
    }
  }

  /**
   * A modifier of 0 means none; otherwise it is pressed first and released last around the key.
   */
  private static void key(Display display, int keyCode, char ch, int modifier) {
    if (modifier != 0) {
      post(display, SWT.KeyDown, modifier, (char) 0);
    }
    post(display, SWT.KeyDown, keyCode, ch);
    post(display, SWT.KeyUp, keyCode, ch);
    if (modifier != 0) {
      post(display, SWT.KeyUp, modifier, (char) 0);
    }
    pump(display, 150);
  }

  private static void post(Display display, int type, int keyCode, char ch) {
    Event e = new Event();
    e.type = type;
    e.keyCode = keyCode;
    e.character = ch;
    // Display.post queues the event as operating-system input, so it reaches whichever control has
    // the focus.
    display.post(e);
  }

  /**
   * Dispatches events for at least ms milliseconds, sleeping 10 ms whenever the queue is empty; an
   * interrupt ends it early.
   */
  private static void pump(Display display, long ms) {
    long end = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < end) {
      if (!display.readAndDispatch()) {
        try {
          Thread.sleep(10);
        } catch (InterruptedException e) {
          return;
        }
      }
    }
  }

  private static void shot(Display display, File f) {
    GC gc = new GC(display);
    Rectangle b = display.getBounds();
    // Copies a fixed 600 by 380 area from the screen's top-left, which contains the shell at 20,20
    // sized 520 by 300. The screen size is only printed.
    Image img = new Image(display, 600, 380);
    gc.copyArea(img, 0, 0);
    gc.dispose();
    ImageLoader loader = new ImageLoader();
    loader.data = new ImageData[] {img.getImageData()};
    loader.save(f.getPath(), SWT.IMAGE_PNG);
    img.dispose();
    System.out.println("screenshot " + f + " (screen " + b.width + "x" + b.height + ")");
  }
}
